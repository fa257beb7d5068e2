/*
 * Modal editor for a BillFilter. Radio buttons choose one filter type (all items, items under the
 * control line, or a deviation-percentage range), and a separate checkbox with its own range turns
 * on weight filtering. init copies the filter into the widgets, showing stored fractions as
 * percentages, and registers the confirm handler. That handler writes the widgets back as
 * fractions and closes. Because close clears the field and only the confirm path restores it,
 * getBillFilter is non-null after the dialog closes only when the user confirmed.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.vo.BillFilter;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.ObjectUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.listener.NumberModifyListener;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 清单项过滤对话框
 */
public class BillFilterDialog extends EDialog {
	/**
	 * The four range fields hold percentages as typed; BillFilter stores the same values divided
	 * by 100.
	 */
	private Text minDeviationPercentageText;
	private Text minWeightText;
	private Text maxDeviationPercentageText;
	private Text maxWeightText;
	private EButton button;
	/**
	 * Three-column grid whose radio buttons carry filter-type strings in their data; WidgetUtils
	 * reads and sets the checked radio through this composite.
	 */
	private Composite roleTypeComposite;
	/**
	 * Set by the constructor and possibly null, replaced by a new BillFilter in init if so,
	 * cleared by close and restored only by the confirm handler.
	 */
	private BillFilter billFilter;
	private Button amongWeightButton;

	/**
	 * Returns null after any close other than confirm, so callers can tell a cancel from a
	 * confirm.
	 */
	public BillFilter getBillFilter() {
		return billFilter;
	}

	public BillFilterDialog(Shell parentShell, BillFilter billFilter) {
		super(parentShell);
		setTitle("筛选清单项");
		this.billFilter = billFilter;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		container.setLayout(gl_container);

		final Composite composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.verticalSpacing = 0;
		gl_composite.horizontalSpacing = 0;
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Each row puts a spacer label in column 1 and a control in columns 2–3, followed by a
		// dotted separator spanning all three columns.
		roleTypeComposite = new Composite(composite, SWT.NONE);
		GridLayout gl_roleTypeComposite = new GridLayout(3, false);
		gl_roleTypeComposite.verticalSpacing = 0;
		gl_roleTypeComposite.horizontalSpacing = 0;
		gl_roleTypeComposite.marginHeight = 1;
		gl_roleTypeComposite.marginWidth = 1;
		roleTypeComposite.setLayout(gl_roleTypeComposite);
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The 10-pixel spacer for the first row; the later rows use the unnamed empty labels.
		final Label fill = new Label(roleTypeComposite, SWT.NONE);
		final GridData gd_fill = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_fill.widthHint = 10;
		fill.setLayoutData(gd_fill);

		final Button allButton = new Button(roleTypeComposite, SWT.RADIO);
		final GridData gd_allButton = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_allButton.heightHint = 33;
		allButton.setLayoutData(gd_allButton);
		allButton.setText("列出全部清单");
		// The data strings are the filter-type values exchanged with BillFilter by init and the
		// confirm handler.
		allButton.setData("all");
		// This default holds only until init checks the radio matching the filter's type.
		allButton.setSelection(true);

		addESepator(roleTypeComposite);

		new Label(roleTypeComposite, SWT.NONE);

		final Button underControlLineButton = new Button(roleTypeComposite, SWT.RADIO);
		final GridData gd_underControlLineButton = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_underControlLineButton.heightHint = 33;
		underControlLineButton.setLayoutData(gd_underControlLineButton);
		underControlLineButton.setText("列出低于评标控制线的清单");
		underControlLineButton.setData("underControlLine");

		addESepator(roleTypeComposite);

		new Label(roleTypeComposite, SWT.NONE);

		// This radio takes column 2, and the range composite beside it takes column 3.
		final Button amongDeviationPercentageButton = new Button(roleTypeComposite, SWT.RADIO);
		amongDeviationPercentageButton.setText("按偏差百分比过滤清单");
		amongDeviationPercentageButton.setData("amongDeviationPercentage");

		final Composite deviationPercentageComposite = new Composite(roleTypeComposite, SWT.NONE);
		deviationPercentageComposite.setLayout(new GridLayout(4, false));
		deviationPercentageComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		minDeviationPercentageText = new Text(deviationPercentageComposite, SWT.BORDER | SWT.RIGHT);
		final GridData gd_minDeviationPercentageText = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_minDeviationPercentageText.widthHint = 77;
		minDeviationPercentageText
				.addModifyListener(new NumberModifyListener(BigDecimal.class, "-100", new String[] { "-100" }));
		minDeviationPercentageText.setLayoutData(gd_minDeviationPercentageText);

		final Label label_2 = new Label(deviationPercentageComposite, SWT.NONE);
		label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_2.setText("% ~ ");

		maxDeviationPercentageText = new Text(deviationPercentageComposite, SWT.BORDER | SWT.RIGHT);
		maxDeviationPercentageText.addModifyListener(new NumberModifyListener(BigDecimal.class, "0"));
		final GridData gd_maxDeviationPercentageText = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_maxDeviationPercentageText.widthHint = 77;
		maxDeviationPercentageText.setLayoutData(gd_maxDeviationPercentageText);

		final Label label_3 = new Label(deviationPercentageComposite, SWT.NONE);
		label_3.setText("%");

		addESepator(roleTypeComposite);

		new Label(roleTypeComposite, SWT.NONE);

		// The weight option is a checkbox in a composite spanning columns 2–3, so it can be
		// combined with any radio choice.
		final Composite weightComposite = new Composite(roleTypeComposite, SWT.NONE);
		GridLayout gl_weightComposite = new GridLayout(2, false);
		gl_weightComposite.verticalSpacing = 0;
		gl_weightComposite.horizontalSpacing = 0;
		gl_weightComposite.marginHeight = 0;
		gl_weightComposite.marginWidth = 0;
		weightComposite.setLayout(gl_weightComposite);
		weightComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		amongWeightButton = new Button(weightComposite, SWT.CHECK);
		amongWeightButton.setText("按权重百分比过滤清单");

		final Composite weightRangeComposite = new Composite(weightComposite, SWT.NONE);
		weightRangeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		weightRangeComposite.setLayout(new GridLayout(4, false));

		minWeightText = new Text(weightRangeComposite, SWT.BORDER | SWT.RIGHT);
		final GridData gd_minWeightText = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_minWeightText.widthHint = 77;
		minWeightText.setLayoutData(gd_minWeightText);
		minWeightText.addModifyListener(new NumberModifyListener(BigDecimal.class, "0", new String[] { "0", "100" }));

		final Label label_5 = new Label(weightRangeComposite, SWT.NONE);
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_5.setText("% ~ ");

		maxWeightText = new Text(weightRangeComposite, SWT.BORDER | SWT.RIGHT);
		minWeightText.addModifyListener(new NumberModifyListener(BigDecimal.class, "0", new String[] { "0" }));
		final GridData gd_maxWeightText = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_maxWeightText.widthHint = 77;
		maxWeightText.setLayoutData(gd_maxWeightText);
		maxWeightText.addModifyListener(
				new NumberModifyListener(BigDecimal.class, "100", new String[] { "0", "100" }));

		final Label label_6 = new Label(weightRangeComposite, SWT.NONE);
		label_6.setText("%");

		addESepator(roleTypeComposite);

		// Separates the option rows from the confirm button.
		addESepator(container);
		final Composite buttonComposite = new Composite(container, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(1, false));
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Its handler is attached in initListener, which init calls after all widgets exist.
		button = new EButton(buttonComposite, SWT.NONE);
		final GridData gd_button = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_button.widthHint = 50;
		button.setLayoutData(gd_button);
		button.setText(Messages.Button_confirm);
		
		init();
		return container;
	}

	/**
	 * Null limits fall back to -100, 0, 0 and 100 percent. A stored 0.15 is multiplied to 15.00
	 * and shown by the default-locale NumberFormat as "15".
	 */
	private void init() {
		if(billFilter==null){
			billFilter=new BillFilter();
		}
		WidgetUtils.setRadioChecked(roleTypeComposite, billFilter.getFilterType());
		amongWeightButton.setSelection(billFilter.isWeightAmong());
		minDeviationPercentageText
				.setText(billFilter.getMinDeviationPercentage() != null
						? NumberFormat.getInstance()
								.format(billFilter.getMinDeviationPercentage().multiply(BigDecimal.valueOf(100)))
						: "-100");
		maxDeviationPercentageText
				.setText(billFilter.getMaxDeviationPercentage() != null
						? NumberFormat.getInstance()
								.format(billFilter.getMaxDeviationPercentage().multiply(BigDecimal.valueOf(100)))
						: "0");
		minWeightText.setText(billFilter.getMinWeight() != null
				? NumberFormat.getInstance().format(billFilter.getMinWeight().multiply(BigDecimal.valueOf(100))) : "0");
		maxWeightText.setText(
				billFilter.getMaxWeight() != null
						? NumberFormat.getInstance().format(billFilter.getMaxWeight().multiply(BigDecimal.valueOf(100)))
						: "100");	
		// Registered only here, so the handler always sees widgets and a non-null billFilter.
		initListener();
	}

	private void initListener() {
		// The filter is committed on mouse release over the button.
		button.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				// The filter type is the data string of the checked radio, converted to a String.
				billFilter.setFilterType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite)));
				billFilter.setWeightAmong(amongWeightButton.getSelection());
				// Each field is converted to a fraction, or to null when getObjBigDecimal gets no
				// number from it.
				billFilter.setMinDeviationPercentage(getObjBigDecimal(minDeviationPercentageText));
				billFilter.setMaxDeviationPercentage(getObjBigDecimal(maxDeviationPercentageText));
				billFilter.setMinWeight(getObjBigDecimal(minWeightText));
				billFilter.setMaxWeight(getObjBigDecimal(maxWeightText));
				// close() clears billFilter, so keep the confirmed one
				BillFilter _billFilter=billFilter;
				close();
				billFilter=_billFilter;
			}
		});
	}

	/**
	 * Clears billFilter on every close path, including the window's own close.
	 */
	@Override
	public boolean close() {
		billFilter = null;
		return super.close();
	}

	/**
	 * The text is trimmed and parsed, then divided by 100 to four decimals with half-up rounding;
	 * "12.345" becomes 0.12345 and then 0.1235. The result is null when ObjectUtils returns null.
	 */
	private BigDecimal getObjBigDecimal(Text text) {
		BigDecimal textValue = ObjectUtils.getObjBigDecimal(text.getText().trim());
		if (textValue == null)
			return null;
		return textValue.divide(BigDecimal.valueOf(100), 4, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Adds a dotted light separator spanning three grid columns.
	 */
	private void addESepator(Composite composite) {
		ESepator topSep = new ESepator(composite, SWT.NONE);
		topSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		topSep.setLineStyle(SWT.LINE_DOT);
		topSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
	}

	@Override
	protected Point getInitialSize() {
		// A fixed 450×300 size, independent of the screen.
		return new Point(450, 300);
	}

}
