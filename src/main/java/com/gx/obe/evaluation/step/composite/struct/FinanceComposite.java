/*
 * Edit form for one Struct's financial figures, laid out as a two-column grid of captions and
 * inputs, with two read-only ratio labels recomputed as the user types. refresh loads the Finance
 * of the given Struct into the text fields, computes both ratios and attaches the recompute
 * listeners. refreshEditData parses every field back into the same Finance and stores it on the
 * Struct. The recompute listeners also write parsed values into that Finance at once, so it can
 * change before refreshEditData is called. refresh must run before refreshEditData or getTopName,
 * since both read finance.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.vo.Finance;
import com.gx.obe.evaluation.step.inter.IStruct;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Struct;

import java.math.BigDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.listener.NumberModifyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** 财务信息 */
public class FinanceComposite extends Composite implements IStruct {
  /** 资产总计 */
  private Text totalText;
  /** 负债总价 */
  private Text liabilitiesText;
  /** 营业收入 */
  private Text incomeText;
  /** 利润总额 */
  private Text profitText;
  /** 资产负债率 */
  private Label liabilitiesRateLabel;
  /** 实收资本 */
  private Text paidUpCapitalText;

  /** 主营业务收入 */
  private Text mainIncomeText;
  /** 主营业务利润 */
  private Text mainIncomeProfitsText;

  /** 主营业务利润率 */
  private Label operatingMarginLabel;

  /**
   * Figures of the Struct last passed to refresh; the text fields and the recompute listeners read
   * and write this same object.
   */
  private Finance finance;
  private Struct struct;

  public FinanceComposite(Composite parent, int style) {
    super(parent, style);
    // Each caption label is followed by its input or result control, so controls must be added in
    // pairs to keep the two columns aligned.
    this.setLayout(new GridLayout(2, false));

    Label label = new Label(this, SWT.NONE);
    label.setForeground(ColorConstants.FONT_BLACK_COLOR);
    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    label.setText("\u8d44\u4ea7\u603b\u8ba1\uff08\u4e07\u5143\uff09\uff1a");
    totalText = new Text(this, SWT.BORDER);
    totalText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    label = new Label(this, SWT.NONE);
    label.setForeground(ColorConstants.FONT_BLACK_COLOR);
    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    label.setText("\u8d1f\u503a\u603b\u4ef7\uff08\u4e07\u5143\uff09\uff1a");
    liabilitiesText = new Text(this, SWT.BORDER);
    liabilitiesText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    
    label = new Label(this, SWT.NONE);
    label.setForeground(ColorConstants.FONT_BLACK_COLOR);
    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    label.setText("\u5b9e\u6536\u8d44\u672c\uff08\u4e07\u5143\uff09\uff1a");
    paidUpCapitalText = new Text(this, SWT.BORDER);
    paidUpCapitalText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    // numberModifyListener is declared further down, but instance field initializers run before
    // the constructor body, so it is already set here.
    paidUpCapitalText.addModifyListener(numberModifyListener);

    
    label = new Label(this, SWT.NONE);
    label.setForeground(ColorConstants.FONT_BLACK_COLOR);
    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    label.setText("\u8425\u4e1a\u6536\u5165\uff08\u4e07\u5143\uff09\uff1a");
    incomeText = new Text(this, SWT.BORDER);
    incomeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    incomeText.addModifyListener(numberModifyListener);

    label = new Label(this, SWT.NONE);
    label.setForeground(ColorConstants.FONT_BLACK_COLOR);
    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    label.setText("\u5229\u6da6\u603b\u989d\uff08\u4e07\u5143\uff09\uff1a");
    profitText = new Text(this, SWT.BORDER);
    profitText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    profitText.addModifyListener(numberModifyListener);

    label = new Label(this, SWT.NONE);
    label.setForeground(ColorConstants.FONT_BLACK_COLOR);
    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    label.setText("\u4e3b\u8425\u4e1a\u52a1\u6536\u5165\uff08\u4e07\u5143\uff09\uff1a");
    // This field, mainIncomeProfitsText, totalText and liabilitiesText get no number listener
    // here; the listeners attached in refresh call it first.
    mainIncomeText = new Text(this, SWT.BORDER);
    mainIncomeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    label = new Label(this, SWT.NONE);
    label.setForeground(ColorConstants.FONT_BLACK_COLOR);
    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    label.setText("\u4e3b\u8425\u4e1a\u52a1\u5229\u6da6\uff08\u4e07\u5143\uff09\uff1a");
    mainIncomeProfitsText = new Text(this, SWT.BORDER);
    mainIncomeProfitsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    label = new Label(this, SWT.NONE);
    label.setForeground(ColorConstants.FONT_BLACK_COLOR);
    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    label.setText("\u4e3b\u8425\u4e1a\u52a1\u5229\u6da6\u7387\uff08%\uff09\uff1a");
    // The ratios are shown in labels, so the user never types them.
    operatingMarginLabel = new Label(this, SWT.WRAP);
    operatingMarginLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    label = new Label(this, SWT.NONE);
    label.setForeground(ColorConstants.FONT_BLACK_COLOR);
    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    label.setText("\u8d44\u4ea7\u8d1f\u503a\u7387\uff08%\uff09\uff1a");
    liabilitiesRateLabel = new Label(this, SWT.WRAP);
    liabilitiesRateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

  }

  @Override
  public void refresh(Struct struct) {
    this.struct = struct;
    // struct.getFinance() must be non-null, since every line below reads from it.
    finance = struct.getFinance();
    // The fields are filled before setListener runs, so on the first refresh these calls do not
    // fire the ratio listeners.
    totalText.setText(ObjectUtils.getObjString(finance.getTotal()));
    liabilitiesText.setText(ObjectUtils.getObjString(finance.getLiabilities()));
    incomeText.setText(ObjectUtils.getObjString(finance.getIncome()));
    mainIncomeText.setText(ObjectUtils.getObjString(finance.getMainIncome()));
    profitText.setText(ObjectUtils.getObjString(finance.getProfit()));
    mainIncomeProfitsText.setText(ObjectUtils.getObjString(finance.getMainIncomeProfits()));
    paidUpCapitalText.setText(ObjectUtils.getObjString(finance.getPaidUpCapital()));
    // 主营业务利润率
    BigDecimal operatingMargin = BigDecimalUtils.div(finance.getMainIncomeProfits(), finance.getMainIncome());
    // The margin is main business profit over main business income, times 100, rounded with scale
    // 2. For example, 25 over 200 gives 0.125, shown as 12.5 before rounding.
    operatingMarginLabel
        .setText(ObjectUtils.getObjString(BigDecimalUtils.round(BigDecimalUtils.mulIsNull(operatingMargin, BigDecimal.valueOf(100)), 2)));
    // 资产负债率
    BigDecimal liabilitiesRate = BigDecimalUtils.div(finance.getLiabilities(), finance.getTotal());
    // The debt ratio is liabilities over total assets, computed the same way: 600 over 1000 gives
    // 0.6, shown as 60.
    liabilitiesRateLabel
        .setText(ObjectUtils.getObjString(BigDecimalUtils.round(BigDecimalUtils.mulIsNull(liabilitiesRate, BigDecimal.valueOf(100)), 2)));

    // Attached last, after the fields are filled and both ratios computed.
    setListener();
  }

  private void setListener() {
    // Changing either input of a ratio recomputes that ratio from the current text of both of its
    // fields.
    mainIncomeText.addModifyListener(operatingMarginListener);
    mainIncomeProfitsText.addModifyListener(operatingMarginListener);

    totalText.addModifyListener(liabilitiesRateListener);
    liabilitiesText.addModifyListener(liabilitiesRateListener);
  }

  @Override
  public void setEdit(boolean isEdit) {
    // Only the seven input fields are toggled; the two ratio labels stay as they are.
    totalText.setEnabled(isEdit);
    liabilitiesText.setEnabled(isEdit);
    incomeText.setEnabled(isEdit);
    mainIncomeText.setEnabled(isEdit);
    profitText.setEnabled(isEdit);
    mainIncomeProfitsText.setEnabled(isEdit);
    paidUpCapitalText.setEnabled(isEdit);
  }

  @Override
  public void refreshEditData() {
    // Each field is trimmed and converted with ObjectUtils.getObjBigDecimal. This replaces every
    // stored value, including those the listeners already wrote.
    finance.setTotal(ObjectUtils.getObjBigDecimal(totalText.getText().trim()));
    finance.setLiabilities(ObjectUtils.getObjBigDecimal(liabilitiesText.getText().trim()));
    finance.setIncome(ObjectUtils.getObjBigDecimal(incomeText.getText().trim()));
    finance.setMainIncome(ObjectUtils.getObjBigDecimal(mainIncomeText.getText().trim()));
    finance.setProfit(ObjectUtils.getObjBigDecimal(profitText.getText().trim()));
    finance.setMainIncomeProfits(ObjectUtils.getObjBigDecimal(mainIncomeProfitsText.getText().trim()));
    finance.setPaidUpCapital(ObjectUtils.getObjBigDecimal(paidUpCapitalText.getText().trim()));
    // Writes the same Finance object back onto the Struct it came from.
    struct.setFinance(finance);
  }

  /**
   * Shared BigDecimal number filter. The ratio listeners call it themselves before recomputing, so
   * their fields get the same filtering as the fields it is attached to directly.
   */
  NumberModifyListener numberModifyListener = new NumberModifyListener(BigDecimal.class, "0");
  /** 主营业务利润率-修改事件 */
  ModifyListener operatingMarginListener = new ModifyListener() {

    @Override
    public void modifyText(ModifyEvent event) {
      numberModifyListener.modifyText(event);

      // Both inputs are re-read from the fields rather than from the event, so it does not matter
      // which of them changed.
      finance.setMainIncomeProfits(ObjectUtils.getObjBigDecimal(mainIncomeProfitsText.getText().trim()));
      finance.setMainIncome(ObjectUtils.getObjBigDecimal(mainIncomeText.getText().trim()));

      // 重新计算值
      // 主营业务利润率
      BigDecimal operatingMargin = BigDecimalUtils.div(finance.getMainIncomeProfits(), finance.getMainIncome());
      // Same formula as in refresh, so the label matches what refresh would show for these values.
      operatingMarginLabel
          .setText(ObjectUtils.getObjString(BigDecimalUtils.round(BigDecimalUtils.mulIsNull(operatingMargin, BigDecimal.valueOf(100)), 2)));

    }
  };
  /** 资产负债率-修改事件 */
  ModifyListener liabilitiesRateListener = new ModifyListener() {

    @Override
    public void modifyText(ModifyEvent event) {
      numberModifyListener.modifyText(event);

      // Both debt inputs are written into finance immediately, before any refreshEditData call.
      finance.setLiabilities(ObjectUtils.getObjBigDecimal(liabilitiesText.getText().trim()));
      finance.setTotal(ObjectUtils.getObjBigDecimal(totalText.getText().trim()));
      // 重新计算值
      // 资产负债率
      BigDecimal liabilitiesRate = BigDecimalUtils.div(finance.getLiabilities(), finance.getTotal());
      liabilitiesRateLabel
          .setText(ObjectUtils.getObjString(BigDecimalUtils.round(BigDecimalUtils.mulIsNull(liabilitiesRate, BigDecimal.valueOf(100)), 2)));
    }
  };

  @Override
  protected void checkSubclass() {
  }

  @Override
  public String getTopName() {
    // The top name is the Finance annual value turned into a string by ObjectUtils.getObjString.
    return ObjectUtils.getObjString(finance.getAnnual());
  }
}
