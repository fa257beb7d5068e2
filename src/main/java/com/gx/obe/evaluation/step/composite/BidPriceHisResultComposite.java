/*
 * Shows one bid price item of a bidder as a row of three cells: a bold title label, an input field
 * and a unit label. refreshBidPriceHisResult binds the item and fills the cells. Amount items
 * (type "01") are shown formatted in their unit, and other items show their text content.
 * setPriceItem, refreshBidPriceUnit and getBidPriceResult all read the bound item, so
 * refreshBidPriceHisResult has to run first. getBidPriceResult writes the field back into the same
 * item, parsing amounts in the displayed unit and also storing the amount in Chinese words.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.enumeration.CommonEnum;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.price.BidPriceHisResult;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.listener.DecimalPlacesModifyListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 投标人报价信息
 */
public class BidPriceHisResultComposite extends Composite {
    //报价名称
    private CLabel bidPriceResultTitle_label;
    //报价单位
    private Label bidPriceResultUnit_label;
    //报价内容
    private Text bidPriceResult_text;

    /**
     * The item bound by refreshBidPriceHisResult; later calls change it in place, and
     * getBidPriceResult returns this same object.
     */
    private BidPriceHisResult bidPriceResult;

    // Unit used when the item has none of its own, as passed to refreshBidPriceHisResult.
    private String defaultUnit;

    /**
     * Create the composite.
     *
     * @param parent
     * @param style
     */
    public BidPriceHisResultComposite(Composite parent, int style) {
        super(parent, style);
        // Three columns, so the title, field and unit sit on one row in the order they are
        // created.
        setLayout(new GridLayout(3, false));

        bidPriceResultTitle_label = new CLabel(this, SWT.WRAP);
        bidPriceResultTitle_label.setAlignment(SWT.RIGHT);
        bidPriceResultTitle_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        bidPriceResultTitle_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);
        GridData gd_title = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_title.widthHint = 100;
        bidPriceResultTitle_label.setLayoutData(gd_title);

        bidPriceResult_text = new Text(this, SWT.BORDER);
        GridData gd_value = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_value.widthHint = 100;
        bidPriceResult_text.setLayoutData(gd_value);
        bidPriceResult_text.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        bidPriceResult_text.setForeground(ColorConstants.FONT_BLACK_COLOR);
        // Recolors the field text while it has focus and restores black when focus leaves.
        bidPriceResult_text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                bidPriceResult_text.setForeground(ColorConstants.SKIN_BG);
            }

            @Override
            public void focusLost(FocusEvent e) {
                bidPriceResult_text.setForeground(ColorConstants.FONT_BLACK_COLOR);
            }
        });

        bidPriceResultUnit_label = new Label(this, SWT.WRAP);
        bidPriceResultUnit_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        GridData gd_unit = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_unit.widthHint = 30;
        bidPriceResultUnit_label.setLayoutData(gd_unit);
        bidPriceResultUnit_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);
    }

    /**
     * Only toggles editing of the field; the bound item is unchanged until getBidPriceResult reads
     * the text back.
     */
    public void setEditable(boolean editable) {
        bidPriceResult_text.setEditable(editable);
    }

    /**
     * 刷新报价信息
     */
    public void refreshBidPriceHisResult(BidPriceHisResult result, String defaultUnit) {
        this.bidPriceResult = result;
        this.defaultUnit = defaultUnit;
        bidPriceResultTitle_label.setText(ObjectUtils.getObjString(bidPriceResult.getBidPriceName()) + "：");
        // "01" marks an amount item. Only these get a unit label and a unit-formatted value; for
        // other items the unit label keeps whatever text it already had.
        if ("01".equals(bidPriceResult.getBidPriceType())) {
            // Amount items whose price type is not "00" also get a currency icon beside the title.
            if (!"00".equals(bidPriceResult.getPriceType())) {
                bidPriceResultTitle_label.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/money-yen.png"));
            }
            // The unit from getPriceUnit(defaultUnit) both labels and formats the value, so the
            // label and the number always agree.
            bidPriceResultUnit_label.setText(ObjectUtils.getObjString(bidPriceResult.getPriceUnit(defaultUnit)));
            bidPriceResult_text.setText(bidPriceResult.getFormatBidPriceByUnit(bidPriceResult.getPriceUnit(defaultUnit)));
        } else {
            bidPriceResult_text.setText(ObjectUtils.getObjString(bidPriceResult.getPriceContent()));
        }
    }

    /**
     * Caps input at 15 characters and limits decimals by the unit's type: type "00" allows 2
     * places, "01" allows 6, and any other type adds no decimal limit. It reads the item's unit
     * without passing defaultUnit.
     */
    public void setPriceItem() {
        bidPriceResult_text.setTextLimit(15);
        if ("00".equals(CommonEnum.getPriceUnitType(bidPriceResult.getPriceUnit()))) {
            bidPriceResult_text.addModifyListener(new DecimalPlacesModifyListener(bidPriceResult_text, 2));
        } else if ("01".equals(CommonEnum.getPriceUnitType(bidPriceResult.getPriceUnit()))) {
            bidPriceResult_text.addModifyListener(new DecimalPlacesModifyListener(bidPriceResult_text, 6));
        }
    }

    /**
     * Applies a new currency and unit to an amount item and reformats the field in that unit;
     * non-amount items are left untouched. The field text is overwritten from the item, so input
     * not yet read by getBidPriceResult is lost.
     */
    public void refreshBidPriceUnit(String currencyCode, String currencyName, String priceUnit) {
        if ("01".equals(bidPriceResult.getBidPriceType())) {
            bidPriceResult.setCurrencyCode(currencyCode);
            bidPriceResult.setCurrencyName(currencyName);
            bidPriceResult.setPriceUnit(priceUnit);
            bidPriceResultUnit_label.setText(ObjectUtils.getObjString(bidPriceResult.getPriceUnit()));
            bidPriceResult_text.setText(bidPriceResult.getFormatBidPriceByUnit(bidPriceResult.getPriceUnit()));
        }
    }

    public BidPriceResult getBidPriceResult() {
        if ("01".equals(bidPriceResult.getBidPriceType())) {
            // Parsed in the unit the field shows. If the text does not parse to an amount, the bid
            // price becomes null and priceContent keeps its previous value.
            bidPriceResult.setBidPrice(MoneyUtils.getMoneyFromText(bidPriceResult_text.getText().trim(), bidPriceResult.getPriceUnit(defaultUnit)));
            if (bidPriceResult.getBidPrice() != null) {
                // Keeps a Chinese-words form of the amount next to the number.
                bidPriceResult.setPriceContent(MoneyUtils.amountToChinese(bidPriceResult.getBidPrice().doubleValue()));
            }
        } else {
            // Non-amount items store the trimmed text as it is.
            bidPriceResult.setPriceContent(bidPriceResult_text.getText().trim());
        }
        return bidPriceResult;
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

}
