/*
 * Builds an SWT dialog that creates or edits a multi-round bid-price evaluation step (step type
 * "13") for one tender project. createDialogArea lays out the form and buttons and then calls
 * init. init picks the bid-price sources to offer from the "multiRoundPriceType" property, fills
 * defaults for a new step or locks a step whose status is "02", and loads the step into the
 * widgets through refreshEvaltionNodeForm. The save button runs saveNodeAction, which validates
 * the input, copies widget values back into the step and saves it through EvaluationStepService.
 * It then hands the saved step to the callback if one is set and closes the shell; the
 * evaluationStep field carries the step through all these stages.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.FloatInputListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
 * @Description: 多轮报价认定节点
 */

public class MultiRoundsPriceEvaluationStepDialog extends EDialog {

  /**
   * Holds images for this dialog; they are released by the dispose listener on the top container,
   * so they live exactly as long as the dialog area.
   */
  private ImageResolver imageResolver = new ImageResolver();

  /**
   * Used three ways: for the next sort number of a new step, for the step-name uniqueness check
   * and for the final save.
   */
  private EvaluationStepService evaluationStepService = new EvaluationStepService();

  // 项目
  private TenderProjectEntity tenderProjectEntity;

  // 评委会节点
  private EvaluationStep evaluationStep;

  /**
   * Disabled for a step with status "02"; saveNodeAction checks this enabled flag first, so
   * disabling it also blocks saving through the mouse listener.
   */
  private EButton save_btn;// 保存按钮

  private Text stepNameText; // 评委会节点名称

  private Text stepMemoText; // 评委会节点描述

  private Composite roleTypeComposite; // 角色类型

  private Composite bidPriceSourceComposite; // 报价来源

  /**
   * Created hidden and pre-selected; init shows it only if the "multiRoundPriceType" property
   * lists "00" or is empty.
   */
  private Button localBtn; // 本系统录入 value="00"

  /**
   * Created hidden; init shows it only if the property lists "01", and selects it when it is the
   * only source shown.
   */
  private Button remoteBtn; // 远程报价  value="01"

  /**
   * Its trimmed text is stored as the step's "maxRound" parameter; FloatInputListener in init
   * rejects values below 1.
   */
  private Text maxRroundText;  // 限制轮数

  /**
   * Holds every form field but not the save and close buttons, so disabling it makes the form
   * read-only while the buttons keep their own state.
   */
  private Composite composite; // 父容器，用于设置是否Enable

  /**
   * Receives the saved step after a successful save; when null, the dialog just closes.
   */
  private CallBack callBack; // 回调函数

  private Tips tips;

  /**
   * A null evaluationStep puts the dialog in create mode; init builds the new step and sets a
   * create or edit title, replacing the generic title set here.
   */
  public MultiRoundsPriceEvaluationStepDialog( Shell parentShell, TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep ) {
    super( parentShell );
    LogUtils.logClass( MultiRoundsPriceEvaluationStepDialog.class );
    setTitle( Messages.Step_step );
    this.tenderProjectEntity = tenderProjectEntity;
    this.evaluationStep = evaluationStep;

  }

  @Override
  protected Control createDialogArea( Composite parent ) {
    // The dispose listener on this container is what frees the images held by imageResolver.
    final Composite topContainer = (Composite)super.createDialogArea( parent );
    topContainer.addDisposeListener( new DisposeListener() {
      public void widgetDisposed( DisposeEvent e ) {
        imageResolver.disposite();
      }
    } );
    GridLayout gl_topContainer = new GridLayout( 1, false );
    gl_topContainer.verticalSpacing = 0;
    gl_topContainer.horizontalSpacing = 0;
    gl_topContainer.marginHeight = 0;
    gl_topContainer.marginWidth = 0;
    topContainer.setLayout( gl_topContainer );
    Composite container = new Composite( topContainer, SWT.NONE );
    container.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 1, 1 ) );

    GridLayout gl_container = new GridLayout( 1, false );
    gl_container.marginHeight = 10;
    gl_container.marginWidth = 10;
    container.setLayout( gl_container );
    setOperator( SWT.CLOSE | SWT.MAX );
    tips = new Tips( container, SWT.WRAP );
    tips.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 2, 1 ) );
    // The icon is looked up by step type "13", the same value saveNodeAction writes with
    // setStepType.
    tips.setImage( ResourceManager.getPluginImage( "com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco( "13" ) ) );
    tips.setSurroundColor( SWTResourceManager.getColor( 60, 138, 226 ) );
    composite = new Composite( container, SWT.NONE );
    GridLayout gl_composite = new GridLayout( 2, false );
    gl_composite.marginWidth = 0;
    composite.setLayout( gl_composite );
    GridData gd_composite = new GridData( SWT.FILL, SWT.FILL, true, true, 1, 1 );
    gd_composite.widthHint = 414;
    composite.setLayoutData( gd_composite );
    
    CLabel label_1 = new CLabel(composite, SWT.NONE);
    label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    label_1.setText(Messages.StepName + ": ");//$NON-NLS-1$ //$NON-NLS-2$
    
    stepNameText = new Text(composite, SWT.BORDER);
    GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    gd_text.widthHint = 150;
    stepNameText.setLayoutData(gd_text);
    // saveNodeAction runs ValidateUtils.checkInput over this field's parent before saving, which
    // is where the required-name rule takes effect.
    stepNameText.addVerifyListener( new VerifyRequiredListener( stepNameText, new String[]{ MessageFormat.format( Messages.Tips_required, Messages.StepName ) } ) );//必录校验
    
    // Step names are capped at 20 characters; the memo field below allows 100.
    stepNameText.setTextLimit(20);
    
    CLabel label = new CLabel( composite, SWT.NONE );
    label.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 1, 1 ) );
    label.setText( Messages.EvaluationMembers + "：" );
    
    Composite composite_6 = new Composite(composite, SWT.NONE);
    composite_6.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    GridLayout gl_composite_6 = new GridLayout(1, false);
    gl_composite_6.marginHeight = 0;
    gl_composite_6.verticalSpacing = 1;
    gl_composite_6.marginWidth = 0;
    composite_6.setLayout(gl_composite_6);
    
    roleTypeComposite = new Composite( composite_6, SWT.NONE );
    roleTypeComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false, 1, 1 ) );
    GridLayout gl_roleTypeComposite = new GridLayout( 2, false );
    gl_roleTypeComposite.marginHeight = 0;
    gl_roleTypeComposite.marginWidth = 0;
    roleTypeComposite.setLayout( gl_roleTypeComposite );

    Button roleTypeBtn = new Button( roleTypeComposite, SWT.RADIO );
    roleTypeBtn.setText( Messages.ExpertLeader );
    // The "roleType" data values "01" and "02" are what WidgetUtils reads and matches when loading
    // and saving the member type; "01" is also the default for a new step.
    roleTypeBtn.setData( "roleType", "01" );
    roleTypeBtn.setSelection( true );

    Button roleTypeBtn2 = new Button( roleTypeComposite, SWT.RADIO );
    roleTypeBtn2.setText( Messages.ProjectManager );
    roleTypeBtn2.setData( "roleType", "02" );
    
    CLabel label_2 = new CLabel(composite, SWT.NONE);
    label_2.setText(Messages.BidPriceSource + "：");
	label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	
	Composite composite_2 = new Composite(composite, SWT.NONE);
	GridLayout gl_composite_2 = new GridLayout(1, false);
	gl_composite_2.marginHeight = 0;
	gl_composite_2.marginWidth = 0;
	composite_2.setLayout(gl_composite_2);
	composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
	
    bidPriceSourceComposite = new Composite(composite_2, SWT.NONE);
    bidPriceSourceComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    GridLayout gl_sourseComposite = new GridLayout(2, false);
    gl_sourseComposite.marginHeight = 0;
    gl_sourseComposite.marginWidth = 0;
    bidPriceSourceComposite.setLayout(gl_sourseComposite);
	
	// Selected by default but hidden until init decides from configuration whether local entry is
	// offered.
	localBtn = new Button(bidPriceSourceComposite, SWT.RADIO);
	localBtn.setText( Messages.LocalEntry );
	// "00" is the stored value of the "BidPriceSource" parameter for local entry.
	localBtn.setData( "bidPriceSource", "00" );
	localBtn.setSelection( true );
	localBtn.setVisible(false);
	
	remoteBtn = new Button(bidPriceSourceComposite, SWT.RADIO);
	remoteBtn.setText( Messages.RemoteBidPrice );
	// "01" is the stored value of the "BidPriceSource" parameter for remote pricing.
	remoteBtn.setData( "bidPriceSource", "01" );
	remoteBtn.setVisible(false);
	
	CLabel label_3 = new CLabel(composite, SWT.NONE);
	label_3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	label_3.setText(Messages.MaxRound+"："); 
	
	Composite composite_3 = new Composite(composite, SWT.NONE);
	GridLayout gl_composite_3 = new GridLayout(3, false);
	gl_composite_3.verticalSpacing = 0;
	gl_composite_3.marginHeight = 1;
	gl_composite_3.marginWidth = 1;
	composite_3.setLayout(gl_composite_3);
	composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    
    // Entry for the maximum number of price rounds; it has no text limit, and its minimum check is
    // attached in init.
    maxRroundText = new Text(composite_3, SWT.CENTER);
    maxRroundText.setForeground(SWTResourceManager.getColor(0, 0, 255));
    maxRroundText.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NONE));
    GridData gd_text_1 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    gd_text_1.widthHint = 30;
    maxRroundText.setLayoutData( gd_text_1 );
    
    Label lblNewLabel = new Label(composite_3, SWT.NONE);
    lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
    lblNewLabel.setText(Messages.Round);
    Label maxRroundLabel = new Label(composite_3, SWT.WRAP);
    maxRroundLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 2));
    maxRroundLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
    maxRroundLabel.setText(Messages.Tips_maxBidPriceRound);
    ESepator esepator = new ESepator(composite_3, SWT.NONE);
    GridData gd_esepator = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    gd_esepator.widthHint = 50;
    esepator.setLayoutData(gd_esepator);
    esepator.setBackground(ColorConstants.SEP_LIGHT_COLOR);

    CLabel label_5 = new CLabel( composite, SWT.NONE );
    label_5.setLayoutData( new GridData( SWT.RIGHT, SWT.TOP, false, true, 1, 1 ) );
    label_5.setText( Messages.NodeNote + "：" );
    // Memo field fills the remaining space so the note area grows when the dialog is resized or
    // maximised.
    stepMemoText = new Text( composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL );
    stepMemoText.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 1, 1 ) );
    stepMemoText.setTextLimit( 100 );
    final ESepator but_sep = new ESepator( topContainer, SWT.HORIZONTAL | SWT.SEPARATOR );
    but_sep.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 1, 1 ) );
    but_sep.setBackground( ColorConstants.SEP_LIGHT_COLOR );
    Composite composite_1 = new Composite( topContainer, SWT.NONE );
    composite_1.setBackgroundMode( SWT.INHERIT_FORCE );
    composite_1.setBackgroundImage( ResourceManager.getPluginImage( "com.gx.obe.common.icons", "icons/fill_bg.png" ) );
    composite_1.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 3, 1 ) );
    GridLayout gl_composite_1 = new GridLayout( 2, false );
    composite_1.setLayout( gl_composite_1 );

    save_btn = new EButton( composite_1, SWT.NONE );
    save_btn.setImage( ResourceManager.getPluginImage( "com.gx.obe.common.icons", "icons/btn/blue/save.png" ) );
    GridData gd_confirmBtn = new GridData( SWT.RIGHT, SWT.CENTER, true, false, 1, 1 );
    gd_confirmBtn.widthHint = 90;
    save_btn.setLayoutData( gd_confirmBtn );
    save_btn.setText( Messages.Button_save );
    save_btn.addMouseListener( new MouseAdapter() {
      @Override
      public void mouseUp( MouseEvent e ) {
        saveNodeAction();
      }

    } );
    EButton cancel_btn = new EButton( composite_1, SWT.NONE );
    cancel_btn.setImage( ResourceManager.getPluginImage( "com.gx.obe.common.icons", "icons/btn/blue/close.png" ) );
    cancel_btn.addMouseListener( new MouseAdapter() {
      @Override
      public void mouseUp( MouseEvent e ) {
        cancelAction();
      }

    } );

    GridData gd_button = new GridData( SWT.FILL, SWT.CENTER, false, false, 1, 1 );
    gd_button.widthHint = 90;
    cancel_btn.setLayoutData( gd_button );
    cancel_btn.setText( Messages.Button_close );

    // init must run after every widget exists, because it shows or hides the radios, disables the
    // form and fills the fields.
    init();
    // Returns the inner padded container rather than topContainer.
    return container;

  }

  // 初始化
  private void init() {
    // The supplier wording depends on the project's tender type and is placed into the tips text.
    String supplierName = I18N.getString("supplierName",tenderProjectEntity.getTenderType());
		tips.setText(MessageFormat.format(Messages.Tips_multiRoundBidPrice, supplierName));
		
		// 根据配置文件来是否显示本系统录入与远程报价
		String multiRoundPriceType = PropertiesUtils.getProperty("multiRoundPriceType", "");
		// With the property empty or absent, only local entry ("00") is offered.
		if (StringUtils.isEmpty(multiRoundPriceType)) {
			multiRoundPriceType = "00";
		}
		// Entries are matched exactly, so "00,01" shows both radios, "01" shows only remote, and
		// any other entry, including one with surrounding spaces, is ignored.
		String[] types = multiRoundPriceType.split(",");
		for (String string : types) {
			if("00".equals(string)){
				localBtn.setVisible(true);
			}else if("01".equals(string)){
				remoteBtn.setVisible(true);
			}
		}
		// When only remote is shown, the selection moves off the hidden local radio so the saved
		// source matches what the user sees; if neither radio is shown, local stays selected while
		// hidden.
		if (!localBtn.getVisible() && remoteBtn.getVisible()) {
			localBtn.setSelection(false);
			remoteBtn.setSelection(true);
		}
		
		// A new step gets default name, filter, pass, role and status codes before the form is
		// filled from it.
		if( evaluationStep == null ) {
			evaluationStep = new EvaluationStep();
			evaluationStep.setStepName( "多轮报价" );
			evaluationStep.setFilterType( "00" );
			evaluationStep.setPassType( "00" );
			evaluationStep.setRoleType( "01" );
			evaluationStep.setStepStatus( "00" );
			// At this point the selected radio is a source offered by the config, so a new
			// step stores that source's value.
			evaluationStep.setEvaluationParam( "BidPriceSource" ,ObjectUtils.getObjString(WidgetUtils.getRadioVal(bidPriceSourceComposite, "bidPriceSource")));
			// 新建节点默认最后一个  SORTNO + 1
			int maxSortNo = evaluationStepService.getMaxEvaluationStepSortNo( tenderProjectEntity.getId() );
			// A new step goes last: if the project's highest sort number is 4, the new step gets
			// 5.
			evaluationStep.setSortNo( maxSortNo + 1 );
			setTitle( MessageFormat.format( Messages.Title_create, Messages.Step_step ) );
		} else {
			setTitle( MessageFormat.format( Messages.Title_edit, Messages.Step_step ) );
			// Status "02" opens the step read-only: fields disabled and save blocked, while close
			// still works.
			if( ObjectUtils.equals( evaluationStep.getStepStatus(), "02" ) ) {
				composite.setEnabled( false ); // 设置评委会节点父容器表单除了保存取消按钮------不可用
				save_btn.setEnabled( false );
			}
		}
    // Attached to the round field; values under 1.0 are refused with the "at least one round"
    // message.
    FloatInputListener factorWeightListener = new FloatInputListener();
    factorWeightListener.addMinCheck(1.0, Messages.Tips_MakeAtLeastOneRound);
    maxRroundText.addKeyListener(factorWeightListener);
    // Runs after the defaults above, so a new step shows them and an existing step shows its
    // stored values.
    refreshEvaltionNodeForm();
  }

  /** 刷新表单 */
  private void refreshEvaltionNodeForm() {
    stepNameText.setText( ObjectUtils.getObjString( evaluationStep.getStepName() ) );
    stepMemoText.setText( ObjectUtils.getObjString( evaluationStep.getStepMemo() ) );
    WidgetUtils.setRadioChecked( roleTypeComposite, ObjectUtils.getObjString(evaluationStep.getRoleType() ), "roleType" );

		// For an existing step the stored source selects the radio, overriding the selection init
		// made from configuration.
		WidgetUtils.setRadioChecked(bidPriceSourceComposite, ObjectUtils
				.getObjString(evaluationStep.getEvaluationParamByKey("BidPriceSource")),
				"bidPriceSource");
		
		// A step with no "maxRound" parameter shows 3; a stored value of 0 or less falls back to
		// the "maxRound" property, or to "3" when that property is absent.
		int maxRound = (Integer) evaluationStep.getEvaluationParamByKey(
				"maxRound", Integer.class, 3);
		if (maxRound > 0) {
			maxRroundText.setText(maxRound + "");
		} else {
			maxRroundText.setText(PropertiesUtils.getProperty("maxRound", "3"));
		}
  }

  // 保存评委会节点
  private void saveNodeAction() {
    // Makes a step locked by status "02" unsaveable even though the mouse listener still calls
    // this method.
    if(!save_btn.getEnabled())
      return;
    if(!ValidateUtils.checkInput(stepNameText.getParent()))
    	return;
    
    // trim never returns null, so only the empty-text test matters: blank or all-space input is
    // refused with an information dialog.
    if(maxRroundText.getText().trim() == null || "".equals(maxRroundText.getText().trim())) {
    	MessageDialog.openInformation( getShell(), Messages.Tips_requriedMaxRound );
      return;
    }
    // 评委会节点名称子项中唯一
    if( evaluationStepService.valEvaluationStepNameExist( tenderProjectEntity.getId(), evaluationStep.getId(), stepNameText.getText().trim() ) ) {
      MessageDialog.openWarning( getShell(), Messages.Step_step + "[" + stepNameText.getText().trim() + "]"  + Messages.Tips_AlreadyExistsPleaseRetype );
      stepNameText.setFocus();
      stepNameText.setSelection( stepNameText.getText().length() );
      return;
    }

    // Widget values are copied back here, including the fixed step type "13" and the project id.
    evaluationStep.setStepName( stepNameText.getText().trim() );
    evaluationStep.setStepType( "13" );
    evaluationStep.setStepMemo( stepMemoText.getText().trim() );
    evaluationStep.setTenderId( tenderProjectEntity.getId() );//项目ID
    evaluationStep.setRoleType( ObjectUtils.getObjString( WidgetUtils.getRadioVal( roleTypeComposite, "roleType" ) ) );//成员类型
    evaluationStep.setEvaluationParam( "BidPriceSource" ,ObjectUtils.getObjString(WidgetUtils.getRadioVal(bidPriceSourceComposite, "bidPriceSource")));
    // maxRound is stored as the trimmed text, which the round field's input listener has limited
    // to values of at least 1.
    evaluationStep.setEvaluationParam( "maxRound" ,ObjectUtils.getObjString(maxRroundText.getText().trim()));

    // The field is replaced by the service result, so a failed save leaves it null and the warning
    // below is shown instead of calling the callback.
    evaluationStep = evaluationStepService.saveEvaluationStep( evaluationStep );
    if( evaluationStep != null ) {
      if( callBack != null ) {
        callBack.callBackObject( evaluationStep );
      }
    } else {
      MessageDialog.openWarning( getShell(), stepNameText.getText() + Messages.Tips_saveFail );
    }
    // The shell closes after a save attempt whether it succeeded or failed; only the validation
    // failures above keep the dialog open.
    getShell().close();
  }

  private void cancelAction() {
    // Closes without saving; any edits in the widgets are discarded.
    getShell().close();
  }

  public CallBack getCallBack() {
    return this.callBack;
  }

  /** 加入保存成功后回调函数 */
  public void setCallBack( CallBack callBack ) {
    this.callBack = callBack;
  }

  @Override
  protected Point getInitialSize() {
    // The dialog opens at 600 by 400 pixels; SWT.MAX set in createDialogArea lets the user enlarge
    // it.
    return new Point( 600, 400 );
  }

}
