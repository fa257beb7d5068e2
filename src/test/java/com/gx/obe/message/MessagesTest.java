/*
 * Checks Messages by reflection. The first pass reads every public static String field and fails
 * if its value equals the field name or holds no Han character; Concat is exempt. The second pass
 * formats each key in PATTERNS with numbered marker arguments, then checks that every marker
 * appears and that no brace or single quote remains. Both passes collect every failure before
 * asserting, so one run reports all of them.
 */
package com.gx.obe.message;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Every Messages key has its Chinese text, and the patterns take the arguments their callers give. */
class MessagesTest {

	/** Keys the first-commit code passes to MessageFormat.format, with the number of arguments it gives. */
	private static final String PATTERNS = "Tips_allComplateQuotedBidPrice:1 Tips_alreadyExistAndCover:1 Tips_alreadyExists:1 "
			+ "Tips_assignBidCommentTask:4 Tips_bidCommentStep:1 Tips_complateRoundBidPrice:1 Tips_confirmOperate:1 "
			+ "Tips_earlyWarningRange:1 Tips_entryScroeRange:2 Tips_evaluationRule_filter:3 Tips_evaluationRule_noFilter:1 "
			+ "Tips_evaluationRule_scoreFilter:2 Tips_evaluationRule_sortNoFilter:2 Tips_evaluationRule_weight:1 "
			+ "Tips_exceedMaxBidPriceRound:1 Tips_excludeOverWarningScore:1 Tips_existNoEvaluationFactor:1 Tips_existNoScoreFactor:1 "
			+ "Tips_expertDecimalDigits:1 Tips_factorStep:1 Tips_featureCheckResult:3 Tips_filterDeviateclause:1 Tips_filterPriceSort:3 "
			+ "Tips_generatingFormat:1 Tips_getSupplerBidPriceFailed:1 Tips_getSupplerBidPriceFileAndParsing:1 "
			+ "Tips_getSupplerBidPriceSuccess:1 Tips_gettingRemoteBidPrice:1 Tips_importFileTypeFormat:1 Tips_inputWordsCountWidthMax:2 "
			+ "Tips_maxComparFilesCount:1 Tips_minorityObeyMajority:1 Tips_multiRoundBidPrice:1 Tips_noFoundBidFiles:1 "
			+ "Tips_notComplateQuotedBidPrice:2 Tips_notSameWidthFormulaScore:1 Tips_notSetFormat:1 Tips_oneTicketVeto:2 "
			+ "Tips_pleaseEnter:1 Tips_pleaseEnterTheCorrect:1 Tips_pleaseEnterTheValid:1 Tips_pleaseSelect:1 Tips_pleaseSelectLeastOne:1 "
			+ "Tips_preStepNotCompleted:1 Tips_preStepNotCompletedBeforeEntry:1 Tips_progressComplate:1 Tips_progressIn:1 "
			+ "Tips_progressInAndWait:1 Tips_progressNotStart:1 Tips_quickEvaluation:1 Tips_quotation_comparison:1 "
			+ "Tips_recommonedAlternativeLimit:1 Tips_recommonedChoseFormat:2 Tips_recommonedEntryLimit:1 Tips_recommonedFormat:2 "
			+ "Tips_recommonedLimit:1 Tips_recommonedPreferredLimit:1 Tips_required:1 Tips_sameFeatureCode:3 Tips_saveAllComplate:1 "
			+ "Tips_scoredForSupplier:1 Tips_setQuickEvaluation:1 Tips_shortlistByMinScore:1 Tips_shortlistBySortNo:1 Tips_startFailed:1 "
			+ "Tips_stepFilterRule:3 Tips_submitEvaluationResult:1 Tips_vetoTenderStep:1 CompleteFormat:1 DefaultRecommendNum:1 "
			+ "IncludeFormat:1 NameFormat:1 PriorityHighToLowFormat:1 PriorityLowToHightFormat:1 Supplier:1 Button_addToFormat:1 "
			+ "Button_appllyForBackFormat:1 Button_approvalFormat:1 Button_downloadFormat:1 Button_exportFormat:1 Button_importFormat:1 "
			+ "Button_selectFormat:1 Button_sendFormat:1 Button_setAllFormat:1 Button_submitAndEndEvaluation:1 Title_create:1 "
			+ "Title_currentSupplier:1 Title_edit:1 Title_select:1 Title_supplierEvaluationOpinion:3 Title_view:1";

	/**
	 * Failures are gathered into lists rather than asserted one by one, so a single run names
	 * every bad key.
	 */
	@Test
	void everyKeyHasChineseTextAndPatternsUseTheirArguments() throws Exception {
		List<String> missing = new ArrayList<String>();
		for (Field field : Messages.class.getFields()) {
			// getFields returns only public fields; non-String and instance fields are skipped.
			if (field.getType() != String.class || !Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			// get(null) works because only static fields reach this line.
			String text = (String) field.get(null);
			// Concat is the empty joiner between 商务 and 技术
			boolean chinese = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
			// Because && binds tighter than ||, a key fails if its value equals its name, or if it
			// has no Han character and is not Concat.
			if (text.equals(field.getName()) || !chinese && !"Concat".equals(field.getName())) {
				missing.add(field.getName());
			}
		}
		assertTrue(missing.isEmpty(), "no Chinese text: " + missing);

		List<String> wrong = new ArrayList<String>();
		// Entries are "key:count" separated by single spaces. An empty entry from a double space
		// would make indexOf return -1 and substring throw.
		for (String entry : PATTERNS.split(" ")) {
			String key = entry.substring(0, entry.indexOf(':'));
			int count = Integer.parseInt(entry.substring(entry.indexOf(':') + 1));
			// Distinct markers such as "<0>" and "<1>" show which argument a pattern drops.
			Object[] args = new Object[count];
			for (int i = 0; i < count; i++) {
				args[i] = "<" + i + ">";
			}
			// getField throws if a listed key no longer exists, which fails the test.
			String formatted = MessageFormat.format((String) Messages.class.getField(key).get(null), args);
			for (int i = 0; i < count; i++) {
				if (!formatted.contains("<" + i + ">")) {
					wrong.add(key + " lacks {" + i + "}");
				}
			}
			// MessageFormat consumes real placeholders and treats single quotes as quoting. For
			// example, "it''s {0}" formats to "it's <0>" and is reported.
			if (formatted.contains("{") || formatted.contains("'")) {
				wrong.add(key + " leaves " + formatted);
			}
		}
		assertTrue(wrong.isEmpty(), wrong.toString());
	}
}
