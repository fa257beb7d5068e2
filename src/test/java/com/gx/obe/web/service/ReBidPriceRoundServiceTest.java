/*
 * Checks re-bid round state for tender T1 through three services. setUp saves one price item BP1
 * and opening prices for S1 (95000) and S2 (100000). Before any re-bid, the maximum round is 1 and
 * no status exists. A local round 2 stores round 1 as complete from the opening prices and adds
 * one empty round-2 price line per supplier. A remote round 2 creates no price lines and one
 * status row for the supplier passed.
 */
package com.gx.obe.web.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.evaluation.TestRoot;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.price.BidPriceHisResult;
import com.gx.obe.web.entity.price.BidPriceResult;

/** The re-bid round state the multi-round price screens rest on: the opening bid is round 1, later rounds wait for prices */
class ReBidPriceRoundServiceTest {

	private final ReBidPriceRoundService rounds = new ReBidPriceRoundService();
	private final BidPriceRoundStatusService statuses = new BidPriceRoundStatusService();
	private final BidPriceHisResultService history = new BidPriceHisResultService();
	/**
	 * Read from SupplierService after the prices are saved, in the order the service returns them.
	 */
	private List<Supplier> suppliers;

	@BeforeEach
	void setUp() {
		TestRoot.reset();
		BidPrice total = new BidPrice();
		total.setId("BP1");
		total.setTenderId("T1");
		total.setBidPriceName("投标总价");
		total.setBidPriceType("01");
		total.setJoinTotal("01");
		JsonStore.of(BidPrice.class).save(total);
		for (String[] opened : new String[][] { { "S1", "95000" }, { "S2", "100000" } }) {
			BidPriceResult result = new BidPriceResult();
			result.setTenderId("T1");
			result.setSupplierId(opened[0]);
			result.setBidPriceId("BP1");
			result.setBidPrice(new BigDecimal(opened[1]));
			JsonStore.of(BidPriceResult.class).save(result);
		}
		// The same list is passed to every round insert.
		suppliers = new SupplierService().getAllSupplierList("T1");
	}

	/**
	 * Only the number, the name and status "00" are set; each test passes round 2.
	 */
	private static BidPriceRound round(int no) {
		BidPriceRound round = new BidPriceRound();
		round.setRoundNo(no);
		round.setRoundName("第" + no + "轮");
		round.setRoundStatus("00");
		return round;
	}

	@Test
	void beforeAnyRebidTheOpeningPricesAreTheOnlyCompleteRound() {
		// With no round saved, the opening is round 1.
		assertEquals(1, rounds.getMaxRound("T1"));
		assertTrue(statuses.getBidPriceRoundComplateStatus("T1").isEmpty());
		// Round 0 in the history query returns the opening prices.
		List<BidPriceHisResult> original = history.getSupplierBidPriceHisResultListByRound("T1", "S1", 0);
		// compareTo ignores scale, so 95000 and 95000.00 count as equal.
		assertEquals(0, new BigDecimal("95000").compareTo(original.get(0).getBidPrice()));
	}

	@Test
	void aLocalRoundRecordsTheOpeningAsRoundOneAndWaitsForNewPrices() {
		assertTrue(rounds.insertNewLocalBidpriceRound(round(2), "T1", suppliers));
		List<BidPriceRound> list = rounds.getBidPriceRoundList("T1");
		// Two rounds: the opening recorded as round 1, plus the new round 2.
		assertEquals(2, list.size());
		assertEquals("01", list.get(0).getRoundStatus());
		assertTrue(BidPriceRoundStatusService.isCompletePrice(list.get(0).getId()));
		// Round 1's history carries S2's opening 100000.
		assertEquals(0, new BigDecimal("100000").compareTo(history.getSupplierBidPriceHisResultListByRound("T1", "S2", 1).get(0).getBidPrice()));
		// round 2: one empty price line per supplier to enter, nobody has priced yet
		BidPriceHisResult pending = history.getSupplierBidPriceHisResultListByRound("T1", "S1", 2).get(0);
		// The round-2 line has a price item but no price yet.
		assertNull(pending.getBidPrice());
		assertEquals("BP1", pending.getBidPriceId());
		Map<String, String> status = statuses.getBidPriceRoundComplateStatus("T1");
		// One status entry per supplier, each null while nobody has priced round 2.
		assertEquals(2, status.size());
		assertTrue(status.values().stream().allMatch(s -> s == null));
		assertEquals(2, rounds.getMaxRound("T1"));
	}

	@Test
	void aRemoteRoundIsPricedOnlyByTheDownloadedFiles() {
		// Only S1 is passed as the supplier list for the round; the full list goes as the last
		// argument.
		rounds.insertNewBidpriceRound(round(2), "T1", suppliers.subList(0, 1), suppliers);
		BidPriceRound second = rounds.getBidPriceRoundList("T1").get(1);
		// No price lines are created for round 2; prices come only from downloaded files.
		assertTrue(history.getSupplierBidPriceHisResultListByRound("T1", "S1", 2).isEmpty());
		// One status row, for S1, and it counts as not yet priced.
		assertEquals(1, statuses.getSupplierBidPriceRoundStatus(second.getId()).size());
		assertEquals(1, statuses.getNotCompletePriceNumber(second.getId()));
	}
}
