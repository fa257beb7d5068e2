/*
 * Shows the results of a recommend-ranking evaluation step, either as one expert's ranking or as a
 * vote summary across all experts. The constructor reads the project, step, expert and flags from
 * the action and the parent's data, builds the fixed layout, and then calls init. init loads
 * suppliers and experts, creates one toggle button per visible expert plus an optional summary
 * button, and fires a click on the first one. Each click goes through slectExpertAction, which
 * clears load_composite and redraws it. A selected expert gets a two-column rank list
 * (initEvaluationResult, then drawRankEvaluationTable); the summary gets a KTable of vote counts
 * and final ranks (drawEvaluationResultTable).
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.action.bean.Action;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.evaluation.step.dialog.BidFileOpinionDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.ListSortUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumericChineseUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** 
* 推荐排名评标法得分项结果组件
*/
public class RecommendRankEvaluationResultComposite extends Composite {
    
    private TenderProjectEntity tenderProjectEntity ;
    private TenderProjectRuleEntity tenderProjectRuleEntity;
    private EvaluationStep evaluationStep;
    /**
     * When set, only the button whose user id matches this expert is created, and
     * refreshExpertEvaluationStatus returns at once.
     */
    private Expert CURRENT_EXPERT ;
    private ImageResolver imageResolver = new ImageResolver();
    private SupplierService supplierService = new SupplierService();
    private ExpertService expertService;
    private ExpertEvaluationResultService expertEvaluationResultService;
    private SupplierEvaluationStepService supplierEvaluationStepService ;
    private List<Expert> expertList ;
    private List<Supplier> supplierList ;
    private boolean isShowObjectiveDialog = false ;
    /**
     * Any non-null value stored under the parent key "hiddenResultTable" stops the summary button
     * from being created.
     */
    private String hiddenResultTable ;
    private String supplierName ;
    /**
     * Cleared on dispose and at the start of every per-expert load in initEvaluationResult.
     */
    private Map<String,Color> contentBackgroundMap = new HashMap<>() ; // 背景色 
    
    private Composite expert_list_composite  ;
    private Composite load_composite ;
    /**
     * The button currently selected; slectExpertAction deselects it before selecting the clicked
     * one.
     */
    private RectangleRadioButton curExpert  ;
    private Label message_label  ;
    private Composite tabItem_composite ;
    /**
     * Keyed by expert user id, plus the key "totalExpert" for the summary button;
     * refreshExpertEvaluationStatus uses it to find buttons by the user ids of step records.
     */
    private Map<String,RectangleRadioButton> expertEvaluationBtnMap ;
    private ExpertEvaluationListener expertEvaluationListener ;
    private ELink applyReEvaluation_link ;
    private Composite message_composite;
    
    /**
     * Number of ranks each expert recommends; it sets the vote columns in the summary table and
     * the rows in the per-expert list. init reads it and falls back to 3.
     */
    private int recommendCount ;
    /**
     * Maps a rank number (1-based) to the supplier the selected expert put there; filled by
     * initEvaluationResult and read by drawRankEvaluationTable.
     */
    private HashMap<Integer, Supplier> supplierMap ;
    /**
     * Maps supplier id to the selected expert's result for that supplier, which supplies the
     * opinion text shown next to each ranked supplier.
     */
    private Map<String,ExpertEvaluationResult> expertEvaluationResultMap ;
    private ELink viewSupplierResponse_btn;
    private ExpertEvaluationStepService expertEvaluationStepService;
    
    public RecommendRankEvaluationResultComposite(final Composite parent, final Action action, int style) {
        super(parent, style);
        LogUtils.logClass(RecommendRankEvaluationResultComposite.class);
        expertEvaluationStepService = new ExpertEvaluationStepService();
        // On dispose, the listener frees images from the resolver and empties the cached expert
        // list and colour map.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                imageResolver.disposite();
                if (expertList != null) expertList.clear();
                contentBackgroundMap.clear(); // 背景色
            }
        });
        this.tenderProjectRuleEntity = action.getTenderProjectRule();
        this.tenderProjectEntity = action.getTenderProject();
        // The step, the expert and the hidden-result flag come from data keys that the parent
        // composite must set before this composite is built; the step must not be null, because
        // init reads it straight away.
        this.evaluationStep = (EvaluationStep)parent.getData("evaluationStep") ;
        this.CURRENT_EXPERT = (Expert)parent.getData("expert") ;
        this.hiddenResultTable = (String)parent.getData("hiddenResultTable") ;
        
        // The outer grid stacks three rows: the expert tab strip, the message row and the bordered
        // result area.
        GridLayout outerGridLayout = new GridLayout(1, false);
        outerGridLayout.verticalSpacing = 0;
        outerGridLayout.horizontalSpacing = 0;
        outerGridLayout.marginHeight = 1;
        outerGridLayout.marginWidth = 1;
        setLayout(outerGridLayout);
        
        tabItem_composite = new Composite(this, SWT.NONE);
        tabItem_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GridLayout gl_tabItem_composite = new GridLayout(1, false);
        gl_tabItem_composite.marginTop = 5;
        gl_tabItem_composite.verticalSpacing = 0;
        gl_tabItem_composite.marginWidth = 0;
        gl_tabItem_composite.marginHeight = 0;
        tabItem_composite.setLayout(gl_tabItem_composite);
        
        expert_list_composite = new Composite(tabItem_composite, SWT.NONE);
        expert_list_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        RowLayout rl_expert_list_composite = new RowLayout(SWT.HORIZONTAL);
        rl_expert_list_composite.marginLeft = 0;
        rl_expert_list_composite.marginBottom = 0;
        rl_expert_list_composite.spacing = 5;
        expert_list_composite.setLayout(rl_expert_list_composite);
        
        ESepator expert_tab = new ESepator(tabItem_composite, SWT.NONE);
        expert_tab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        expert_tab.setBackground(ColorConstants.SKIN_BG);
        expert_tab.setLineWidth(2);
        
        message_composite = new Composite(this, SWT.NONE);
        // Five columns are reserved for the message label and the two links; the apply link is
        // removed in init when the viewer is not the logged-in expert.
        GridLayout gl_composite_6 = new GridLayout(5, false);
        message_composite.setLayout(gl_composite_6);
        message_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        message_label = new Label(message_composite, SWT.NONE);
        message_label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        message_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        message_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);
        
        applyReEvaluation_link = new ELink(message_composite, SWT.NONE);
        applyReEvaluation_link.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/btn/blue/hand.png"));
        applyReEvaluation_link.setText(Messages.Button_appllyForBack);
        applyReEvaluation_link.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                applyReEvaluationAction();
            }
        });
        
        viewSupplierResponse_btn = new ELink(message_composite, SWT.NONE);
        viewSupplierResponse_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/btn/blue/view.png"));
        viewSupplierResponse_btn.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                viewSupplierOpinionAndResponse(false);
            }
        });
        viewSupplierResponse_btn.setText("查看投标响应");
        
        Composite composite_2 = new Composite(this, SWT.NONE);
        composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // The one-pixel margin over a border-coloured background draws a thin frame around
        // load_composite.
        composite_2.setBackground(ColorConstants.BORDER_LINE_COLOR);
        GridLayout gl_composite_2 = new GridLayout(1, false);
        gl_composite_2.marginHeight = 1;
        gl_composite_2.marginWidth = 1;
        composite_2.setLayout(gl_composite_2);
        
        load_composite = new Composite(composite_2, SWT.NONE);
        load_composite.setBackgroundMode(SWT.INHERIT_FORCE);
        load_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_load_composite = new GridLayout(1, false);
        gl_load_composite.verticalSpacing = 0;
        gl_load_composite.horizontalSpacing = 0;
        gl_load_composite.marginHeight = 0;
        gl_load_composite.marginWidth = 0;
        load_composite.setLayout(gl_load_composite);
        load_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        
        // init runs last because it changes or disposes widgets made above, such as the apply link
        // and the expert button strip.
        init();
        
    }
    
    private void init(){
        this.expertEvaluationResultService = new ExpertEvaluationResultService();
        
        this.expertService = new ExpertService();
        this.supplierEvaluationStepService = new SupplierEvaluationStepService();
        
        supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
        
        // The step parameter RECOMMEND_COUNT is read as an Integer, with 3 used when it is
        // missing.
        recommendCount = (Integer)evaluationStep.getEvaluationParamByKey("RECOMMEND_COUNT", Integer.class, 3);
        
        // A blank rule entity is swapped in so that later code never holds a null rule.
        if(tenderProjectRuleEntity == null) tenderProjectRuleEntity = new TenderProjectRuleEntity();
        
        supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
        expertList = expertService.getEvaluationStepExpertList(tenderProjectEntity.getId(), evaluationStep); //获取步骤评委
        
        // The re-evaluation link is kept only when the shown expert is the logged-in user;
        // disposing it here is why later code checks isDisposed before touching it.
        if(CURRENT_EXPERT != null && Constants.USER.getId().equals(CURRENT_EXPERT.getUserId())){
           applyReEvaluation_link.setText(MessageFormat.format(Messages.Button_appllyForBackFormat, evaluationStep.getStepName()));
        }else{
            // 不是专家登录时，不显示申请重新评审按钮
            applyReEvaluation_link.dispose();
        }
        
        // With no experts, a blank Expert is added so that one button ("Expert 1") still appears;
        // its user id is null, which HashMap accepts as a key.
        if(expertList == null || expertList.size() == 0) {
            expertList = new ArrayList<>() ;
            Expert expert = new Expert() ;
            expertList.add(expert) ;
        }
        
        // With no suppliers, a placeholder with a blank name is added so that the tables have one
        // row to draw.
        if(supplierList == null || supplierList.size() == 0 ){ // 填充临时数据
            supplierList = new ArrayList<>() ;
            Supplier tempSupplier = new Supplier() ;
            tempSupplier.setSupplierName("                    ");
            supplierList.add(tempSupplier) ;
            
        }
        
        for (Control control : expert_list_composite.getChildren()) {
            control.dispose(); 
        }
        
        if(expertList!=null && expertList.size()>0){
            expertEvaluationBtnMap = new HashMap<String,RectangleRadioButton>() ;
            int count = 0 ;
            for (final Expert _expert : expertList) {
                AuthUser user = _expert.getUser();
                // With no current expert every expert gets a button; otherwise only the one whose
                // user id matches.
                if(CURRENT_EXPERT == null || ObjectUtils.equals(CURRENT_EXPERT.getUserId(), _expert.getUserId())) {
                    final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite,SWT.NONE);
                    
                    label.addMouseListener(new MouseAdapter() {
                        public void mouseUp(MouseEvent e) {
                            slectExpertAction(label,_expert);
                        }
                    });
                    
                    
                    if(user != null && user.getUserName() != null){
                        // The expert type is appended in full-width brackets unless the type code
                        // is "01"; with no user name, a 1-based counter is used instead.
                        label.setText(user.getUserName() + (!"01".equals(_expert.getExpertType())?("（"+_expert.getExpertTypeCN()+"）"):""));
                    }else{
                        label.setText(Messages.Expert + (count+1));
                    }
                    expertEvaluationBtnMap.put(_expert.getUserId(), label) ;
                    // The post-increment makes the first button created the initial selection; if
                    // CURRENT_EXPERT matches no expert, curExpert stays null and nothing is drawn
                    // until a click.
                    if(count++ == 0) curExpert = label ; // 选中第一个评委
                }

            }
            // The summary button passes a null expert to slectExpertAction, which picks the
            // all-expert table.
            if(hiddenResultTable == null) {
                final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite,SWT.NONE);
                
                label.addMouseListener(new MouseAdapter() {
                    public void mouseUp(MouseEvent e) {
                        slectExpertAction(label,null);
                    }
                });
                label.setText(evaluationStep.getStepName()+"汇总"); // 汇总
                expertEvaluationBtnMap.put("totalExpert", label) ;
            }
            // Firing MouseUp on the first button runs its listener, so the first view is drawn by
            // the same path a user click takes.
            if(this.curExpert != null) curExpert.notifyListeners(SWT.MouseUp, null);
        }
    }

    /**
     * 刷新评委评审状态
     */
    public void refreshExpertEvaluationStatus() {
        // The status icons are maintained only in the all-expert view; a single-expert view leaves
        // them alone.
        if(CURRENT_EXPERT!=null) return ;
        List<ExpertEvaluationStep> expertEvaluationStepList = expertEvaluationStepService.getEvaluationStepListByStepId(tenderProjectEntity.getId(), evaluationStep.getId());
        if(expertEvaluationStepList != null && expertEvaluationStepList.size()>0 && expertEvaluationBtnMap != null){
            // The step counts as complete only if the number of step records equals the number of
            // experts and, checked below, every record has status "02"; with 3 experts and 2
            // records it is already false.
            boolean complate = expertList.size()==expertEvaluationStepList.size() ;
            boolean refresh = false ;
            for(ExpertEvaluationStep expertEvaluationStep : expertEvaluationStepList){
                RectangleRadioButton expertStepBtn = expertEvaluationBtnMap.get(expertEvaluationStep.getUserId()); // 专家
                // Step records whose user has no live button are skipped and do not clear the
                // complete flag.
                if(expertStepBtn!=null && !expertStepBtn.isDisposed()) {
                    if(ObjectUtils.equals(expertEvaluationStep.getStepStatus(), "02")){
                        // Icons are set or cleared only when they change, and refresh records
                        // whether anything changed, so the layout and the listener run only on
                        // real changes.
                        if(expertStepBtn.getImage() == null) {
                            expertStepBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/green/ok.png"));
                            refresh = true ;
                        }
                    }else{
                        complate = false ;
                        if(expertStepBtn.getImage() != null) {
                            expertStepBtn.setImage(null);
                            refresh = true ;
                        }
                    }
                }
                
            }
            RectangleRadioButton totalExpertBtn = expertEvaluationBtnMap.get("totalExpert"); // 汇总
            if(totalExpertBtn!=null && !totalExpertBtn.isDisposed()) {
                // The summary button gets the same check icon once every expert has finished.
                if(complate) {
                    if(totalExpertBtn.getImage() == null) {
                        totalExpertBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/green/ok.png"));
                        refresh = true ;
                    }
                }else{
                    if(totalExpertBtn.getImage() != null) {
                        totalExpertBtn.setImage(null);
                        refresh = true ;
                    }
                }
            }
            if(refresh){ // 广播
                // The listener is told only when a change happened and all experts are done, not
                // on every poll.
                if(expertEvaluationListener != null && complate) expertEvaluationListener.refresh();
                expert_list_composite.layout(); 
            }
        }
    }
    
    /**
     * 初始化评审结果
     * @param userId
     */
    private void initEvaluationResult(String userId) {
        // Fetches this expert's results for every supplier in the step; the two maps below are
        // rebuilt from scratch on each call.
        List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(), evaluationStep.getId() , userId);
        contentBackgroundMap.clear(); // 背景色
        if(supplierMap != null) supplierMap.clear() ; else supplierMap = new HashMap<Integer, Supplier>();
        if(expertEvaluationResultMap != null) {
            expertEvaluationResultMap.clear();
        }
        else {
            expertEvaluationResultMap = new HashMap<String,ExpertEvaluationResult>();
        }
        // For each supplier, a linear search takes the first result with that supplier id, so the
        // cost grows with suppliers times results.
        for (Supplier supplier : supplierList){
            
            ExpertEvaluationResult expertEvaluationResult = null ;
            if(queryExpertEvaluationResultList != null && queryExpertEvaluationResultList.size()>0){
                for(ExpertEvaluationResult queryExpertEvaluationResult : queryExpertEvaluationResultList){
                    if(ObjectUtils.equals(queryExpertEvaluationResult.getSupplierId(), supplier.getId())){
                        expertEvaluationResult = queryExpertEvaluationResult ;
                        break ;
                    }
                }
          }
            if(expertEvaluationResult != null) {
                expertEvaluationResultMap.put(supplier.getId(),expertEvaluationResult);
                int sortNo = expertEvaluationResult.getSortNoIntValue() ;
                // A sort number of 0 means unranked and is left out; if two suppliers share a
                // rank, the later one in supplierList replaces the earlier.
                if(sortNo !=0 ) supplierMap.put(sortNo, supplier);
            }
        }
    }
    
    /**
     * 绘制评审结果表格
     */
    private void drawEvaluationResultTable() {
        List<SupplierEvaluationStep> querySupplierEvaluationStepList = null ;
        // Stored final ranks are fetched only when the step status is "02"; otherwise ranks are
        // computed from the votes below.
        if(ObjectUtils.equals(evaluationStep.getStepStatus(), "02")) {
            querySupplierEvaluationStepList = supplierEvaluationStepService.getSupplierEvaluationStepByTenderIdAndStepId(tenderProjectEntity.getId(), evaluationStep.getId());
        }
        // Passing null as the user id fetches results from every expert, which are counted as
        // votes.
        List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(), evaluationStep.getId() , null);
        // The header is the supplier name, then one vote column per rank, then the final rank;
        // with recommendCount 3 that makes five titles, indices 0 to 4.
        final String[] title  = new String[recommendCount+2];
        title[0] = MessageFormat.format(Messages.NameFormat, I18N.getString("supplierName", tenderProjectEntity.getTenderType()))  ;
        for (int i = 1; i <= recommendCount; i++) {
            title[i] ="第"+NumericChineseUtils.getChinese(i)+"名得票数量";
        }
        title[recommendCount + 1] ="最终排名" ;
        final HashMap<String, Integer> supplierRankMap = new HashMap<String, Integer>();
        final HashMap<String, Map<Integer, Integer>> supplierRankVoteMap = new HashMap<String, Map<Integer,Integer>>();
        for (Supplier supplier : supplierList) {
            if(querySupplierEvaluationStepList != null && querySupplierEvaluationStepList.size()>0){
                // This loop variable shadows the evaluationStep field inside the loop body.
                for(SupplierEvaluationStep evaluationStep : querySupplierEvaluationStepList){
                    if(StringUtils.equals(supplier.getId(), evaluationStep.getSupplierId())){
                        supplierRankMap.put(supplier.getId(), evaluationStep.getSortNo());
                        break ;
                    }
                }
            }
            // Builds rank to vote count for one supplier; if two experts ranked supplier A first
            // and one ranked it second, the map is {1=2, 2=1}.
            Map<Integer, Integer> supplierExpertVoteMap = new HashMap<Integer, Integer>();
            if(queryExpertEvaluationResultList !=null && queryExpertEvaluationResultList.size()>0){
                for(ExpertEvaluationResult expertEvaluationResult : queryExpertEvaluationResultList){
                    if(StringUtils.equals(supplier.getId(), expertEvaluationResult.getSupplierId())){
                        int sortNo = expertEvaluationResult.getSortNoIntValue();
                        int value = supplierExpertVoteMap.containsKey(sortNo) ? supplierExpertVoteMap.get(sortNo) : 0;
                        value += 1;
                        supplierExpertVoteMap.put(expertEvaluationResult.getSortNoIntValue(), value);
                    }
                }
            }
            // Every supplier gets a map, even an empty one, so compareMap and the content renderer
            // never see a missing entry for a listed supplier.
            supplierRankVoteMap.put(supplier.getId(), supplierExpertVoteMap);
        }
        
        // Without stored ranks, suppliers are ordered by votes: compare(a, b) returns
        // compareMap(votes of b, votes of a), which is negative when a has more first-place votes,
        // so more votes sorts earlier and ties fall through to second place and beyond.
        if (supplierRankMap.size()==0) {
            ListSortUtils<Supplier> listSortUtils = new ListSortUtils<Supplier>(supplierList, new Comparator<Supplier>() { //最终排名
                public int compare(Supplier behindSupplier, Supplier frontSupplier) {
                    Map<Integer, Integer> frontRankMap = supplierRankVoteMap.get(frontSupplier.getId());
                    Map<Integer, Integer> behindRankMap = supplierRankVoteMap.get(behindSupplier.getId());
                    return compareMap(frontRankMap, behindRankMap, 1, recommendCount);
                }
            });
            
            for (Supplier supplier : supplierList){
                // ListSortUtils supplies each supplier's rank number from the ordering given by
                // the comparator above.
                supplierRankMap.put(supplier.getId(), listSortUtils.getSortNo(supplier));
            }
        }
        
        // Sorts the shared supplierList in place by ascending final rank (compare returns rank of
        // a minus rank of b); if either supplier has no rank, the pair counts as equal. The new
        // order also affects later views and the response dialog, which read the same list.
        Collections.sort(supplierList, new Comparator<Supplier>() {
            public int compare(Supplier behindSupplier, Supplier frontSupplier) {
                int frontSortNo , behindSortNo ;
                if(supplierRankMap.containsKey(frontSupplier.getId()) && supplierRankMap.containsKey(behindSupplier.getId())){
                    frontSortNo = supplierRankMap.get(frontSupplier.getId());
                    behindSortNo = supplierRankMap.get(behindSupplier.getId());
                    return behindSortNo-frontSortNo ;
                }
                return 0 ;
            }
        });
        
        // Clears the previous view before the new table is added to the same container.
        for(Control control : load_composite.getChildren()){
            control.dispose(); // 移除控件
        }
        
        final KTable resultKTable = new KTable(load_composite, 1073809152);
        resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // The model gets one row per supplier; row and column counts are derived from supplierList
        // and title, so both must be final before this point.
        final CommonKtableCModel commonKtableCModel = new CommonKtableCModel(resultKTable,1,1,
                supplierList.size(), title.length-1);

        commonKtableCModel.setColumnMaxWidth(0, 200);
        commonKtableCModel.setColumnMinWidth(0, 150);

        for(int i = 0 ; i < supplierList.size(); i++) {
            commonKtableCModel.setRowHeight(i, Constants.ROW_HIGHT);
        }

        CellContentRender  contentRender = new CellContentRender() {
            public Object receiveContent(int row, int col) {
                if(row < commonKtableCModel.getFixedHeaderRowCount()){
                    return title[col] ;
                }else{
                    // Data rows are shifted by the fixed header row count to index supplierList,
                    // which is already sorted by rank.
                    Supplier supplier = supplierList.get(row-commonKtableCModel.getFixedHeaderRowCount());
                    if(supplier != null ){
                        if(col == 0) {
                            return supplier.getSupplierName();
                        }else if(col <= recommendCount){
                            if(supplierRankVoteMap.containsKey(supplier.getId())){
                                Map<Integer, Integer> map = supplierRankVoteMap.get(supplier.getId()) ;
                                if(map.containsKey(col)) return map.get(col);
                            }
                        }else{
                            // The last column shows the stored or computed final rank.
                            if(supplierRankMap.containsKey(supplier.getId())) return supplierRankMap.get(supplier.getId());
                        }
                            
                    }
                }
                return "" ;
            }
        };
        commonKtableCModel.setCellContentRender(contentRender);


        CellRender cellRender = new CellRender() {
            public Object receiveCellRender(int row, int col) {
                // Fixed header cells use the fixed wrapping renderer; body cells use the plain
                // wrapping one.
                if(commonKtableCModel.isFixedCell(col, row)) {
                    return new FixedWrapCellRenderer();
                }else{
                    return new TextWrapCellRenderer();
                }
            }
        };
        commonKtableCModel.setCellRender(cellRender);

        CellAlignmentRender cellAlignmentRender= new CellAlignmentRender() {
            public int receiveCellAlignment(int row, int col) {
                if(row < commonKtableCModel.getFixedHeaderColumnCount() 
                        || col != 0 ){
                    return 55; // 水平居中、垂直居中
                }else{
                    return 49; // 左对齐、垂直居中
                }
            }
        };
        commonKtableCModel.setCellAlignmentRender(cellAlignmentRender);

        CellForegroundRender cellForegroundRender = new CellForegroundRender() {
            public Color receiveCellForeground(int row, int col) {
                // Returning null leaves every cell in the table's default text colour.
                return null ;
            }
        };
        commonKtableCModel.setCellForegroundRender(cellForegroundRender);

        resultKTable.setModel(commonKtableCModel);
        
    }
    
    /**
     * 选择评委
     * @param btn
     * @param expert
     */
    private void slectExpertAction(final RectangleRadioButton btn , Expert expert) {
        // Old content goes first, so each selection fully replaces the result area.
        for(Control control : load_composite.getChildren()){
            control.dispose(); // 移除控件
        }

        // Only the deselect line is guarded by this if; the lines below run on every call, even
        // though they are indented.
        if(curExpert != null && !curExpert.isDisposed())
            curExpert.setSelection(false);
            curExpert = btn;
            curExpert.setSelection(true);
            
            // The apply link is hidden first and shown again below only for an expert whose step
            // has status "02".
            if(!applyReEvaluation_link.isDisposed()) applyReEvaluation_link.setVisible(false);
            StringBuilder msg = new StringBuilder();
            
            if(expert != null){
                // With an expert step record, the message shows the start time, then either the
                // end time (status "02") or an in-progress note; with no record it shows a
                // not-started note.
                ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(), expert.getUserId());
                
                if(expertEvaluationStep != null) {
                    msg.append("[").append(evaluationStep.getStepName()).append("]")
                    .append(Messages.EvalStartTime).append("：")
                    .append(expertEvaluationStep.getStartTime() != null?(DateUtils.getTimestampFormat(expertEvaluationStep.getStartTime())):"")
                    .append("---");
                    
                    if( ObjectUtils.equals(expertEvaluationStep.getStepStatus(), "02")){
                        msg.append(Messages.EvalEndTime).append("：")
                        .append(expertEvaluationStep.getEndTime() != null?(DateUtils.getTimestampFormat(expertEvaluationStep.getEndTime())):"");
                        if(!applyReEvaluation_link.isDisposed()) {
                            applyReEvaluation_link.setVisible(true);
                            // The finished step record is stored on the link;
                            // applyReEvaluationAction reads it back when the link is clicked.
                            applyReEvaluation_link.setData("expertEvaluationStep", expertEvaluationStep);
                        }
                    }else{
                        msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
                    }
                }else{
                    msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()));
                }
                // initEvaluationResult must run before drawRankEvaluationTable, which reads the
                // supplierMap and expertEvaluationResultMap it fills.
                initEvaluationResult(expert.getUserId());
                
                drawRankEvaluationTable(expert.getUserId());
                
                // Each per-expert selection also refreshes the check icons; in a single-expert
                // view this returns at once.
                refreshExpertEvaluationStatus();
                  
            }else{
                // The summary message depends on the step status: "02" complete, "01" in progress,
                // anything else not started.
                if(evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("02")){  
                    msg.append(MessageFormat.format(Messages.Tips_progressComplate, evaluationStep.getStepName()));
                }else if(evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("01")){
                    msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
                }else{
                    msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()));
                }

                drawEvaluationResultTable() ;
            }

            message_label.setText(msg.toString());
            if(expert!=null) {
                // The button keeps the selected expert's id as its data, or null for the summary.
                btn.setData(expert.getId());
            }else{
                btn.setData(null);
            }
            message_composite.layout();
            load_composite.layout();
    }
    
    /**
     * 填充评审结果
     * @param userId
     */
    private  void drawRankEvaluationTable(String userId){
        // The list is built inside a scrolled area so that a long ranking or long opinions can
        // scroll.
        for (Control control : load_composite.getChildren()) control.dispose();
        
        ScrolledComposite scrolledComposite = new ScrolledComposite(load_composite, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        scrolledComposite.setExpandHorizontal(true); 
        scrolledComposite.setExpandVertical(true);
      
        Composite composite = new Composite(scrolledComposite, SWT.NONE);
        composite.setBackground(ColorConstants.BORDER_LINE_COLOR);
        // Two columns with one-pixel gaps over a border-coloured background make the gaps look
        // like grid lines between the white cells.
        GridLayout gl_composite = new GridLayout(2, false);
        gl_composite.verticalSpacing = 1;
        gl_composite.horizontalSpacing = 1;
        gl_composite.marginHeight = 0;
        gl_composite.marginWidth = 0;
        composite.setLayout(gl_composite);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
         
        drawRankEvaluationTitle(composite);
        
        // One row is drawn for each rank from 1 to recommendCount, even when no supplier holds
        // that rank, so the expert sees every slot.
        for(int i = 1 ; i <= recommendCount ; i++) {
            Supplier supplier = supplierMap.get(i);
            String supplierOpinion = null ;
            if(supplier != null){
                ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
                supplierOpinion =  expertEvaluationResult != null ? expertEvaluationResult.getSupplierOpinion():null;
            }
            drawRankEvaluationTableTd(composite, i, supplier, supplierOpinion);
        }

        // A filler cell spanning both columns takes the leftover height so that the grid does not
        // stretch.
        Label empty = new Label(composite, SWT.NONE);
        empty.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        empty.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        
        scrolledComposite.setContent(composite);
        // The minimum size is set to the content's preferred size, so scroll bars appear once the
        // view is smaller than that.
        scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        
    }
    
    /**
     * Draws the header row of the rank list; the 200-pixel rank cell matches the width hint used
     * by the body rows.
     */
    private void drawRankEvaluationTitle( Composite composite){
        Composite rankTitleComposite = new Composite(composite, SWT.NONE);
        rankTitleComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        rankTitleComposite.setLayout(new GridLayout(1, false));
        
        GridData gd_rankTitleComposite = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        gd_rankTitleComposite.widthHint = 200;
        rankTitleComposite.setLayoutData(gd_rankTitleComposite);
        
        Label rankTitleLabel = new Label(rankTitleComposite, SWT.NONE);
        rankTitleLabel.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
        rankTitleLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
        rankTitleLabel.setText(Messages.SortNo); // 排名
        
        Composite supplierTitleComposite = new Composite(composite, SWT.NONE);
        supplierTitleComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        supplierTitleComposite.setLayout(new GridLayout(2, false));
        GridData gd_supplierTitleComposite = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        supplierTitleComposite.setLayoutData(gd_supplierTitleComposite);
        
        Label supplierTitleLabel = new Label(supplierTitleComposite, SWT.NONE);
        supplierTitleLabel.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
        supplierTitleLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
        supplierTitleLabel.setText(supplierName);
        
    }
    
    /**
     * Draws one body row: the rank in Chinese numerals in a 200×50 cell, then the supplier name
     * and, when a supplier holds the rank, a read-only opinion box prefixed with "评审意见：".
     */
    private void drawRankEvaluationTableTd(Composite composite, int sortNo, Supplier supplier, String supplierOpinion){
        Composite rankTitleComposite = new Composite(composite, SWT.NONE);
        rankTitleComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        rankTitleComposite.setLayout(new GridLayout(1, false));
        GridData gd_rankTitleComposite = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        gd_rankTitleComposite.widthHint = 200;
        gd_rankTitleComposite.heightHint = 50;
        rankTitleComposite.setLayoutData(gd_rankTitleComposite);
        
        Label rankTitleLabel = new Label(rankTitleComposite, SWT.NONE);
        rankTitleLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        rankTitleLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
        rankTitleLabel.setText("第"+NumericChineseUtils.getChinese(sortNo)+"名");
        
        Composite supplierTitleComposite = new Composite(composite, SWT.NONE);
        supplierTitleComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        supplierTitleComposite.setLayout(new GridLayout(2, false));
        GridData gd_supplierTitleComposite = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        supplierTitleComposite.setLayoutData(gd_supplierTitleComposite);
        
        Label supplierTitleLabel = new Label(supplierTitleComposite, SWT.NONE);
        supplierTitleLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        supplierTitleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
        supplierTitleLabel.setText(supplier != null ? supplier.getSupplierName() : "");
        
        if(supplier != null) {
            Text supplierOpinionText = new Text(supplierTitleComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
            supplierOpinionText.setForeground(ColorConstants.NOTE_TIPS_COLOR);
            GridData gd_text = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
            gd_text.heightHint = 40;
            gd_text.widthHint = 300;
            supplierOpinionText.setLayoutData(gd_text);
            supplierOpinionText.setText("评审意见："+(supplierOpinion!=null?supplierOpinion:""));
        }      
    }
    
    /**
     * Runs only when the link is enabled and holds a finished step record stored by
     * slectExpertAction; then opens the re-evaluation dialog for this step and that record.
     */
    private void applyReEvaluationAction(){
        if(applyReEvaluation_link.getEnabled() && applyReEvaluation_link.getData("expertEvaluationStep") != null){
            ExpertEvaluationStep expertEvaluationStep = (ExpertEvaluationStep)applyReEvaluation_link.getData("expertEvaluationStep");
            if(expertEvaluationStep != null) {
                ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(this.getShell(), evaluationStep, expertEvaluationStep);
                applyReEvaluationDialog.open();
            }
        }
    }
    
    /**
     * Returns the flag, which starts as false.
     */
    public boolean isShowObjectiveDialog(){
        return this.isShowObjectiveDialog ;
    }
    
    /**
     * Keeps a single listener, replacing any earlier one; refreshExpertEvaluationStatus notifies
     * it when every expert has finished.
     */
    public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener){
        this.expertEvaluationListener =  expertEvaluationListener ;
    }
    
    
    /** 
     * 比较两个map
     * @param frontRankMap
     * @param behindRankMap
     * @param index 名次，从该名次开始逐个比较得票数
     * @param recommendCount
     * @return
     */
    protected int compareMap(Map<Integer, Integer> frontRankMap, Map<Integer, Integer> behindRankMap, int index,int recommendCount) {
        // Compares vote counts rank by rank from index upward and returns at the first difference:
        // {1=2, 2=0} against {1=2, 2=1} ties at rank 1 and returns 0 - 1 = -1 at rank 2. A missing
        // rank counts as 0 votes, and it returns 0 if every rank up to recommendCount ties, so the
        // recursion is at most recommendCount deep.
        if(index>recommendCount) return 0;
        int frontCount = frontRankMap.containsKey(index) ? frontRankMap.get(index) : 0;
        int behindCount = behindRankMap.containsKey(index) ? behindRankMap.get(index) : 0;
        if(frontCount == behindCount){
            index +=1;
            return compareMap(frontRankMap, behindRankMap, index, recommendCount);
        }else{
            return frontCount - behindCount;
        }
    }
    
    
    /**
     * 查看评审意见及投标响应
     */
    private void viewSupplierOpinionAndResponse(boolean isViewSupplierOpinion){
        // Opens the dialog with the current supplier list; the button in the constructor passes
        // false for the opinion flag.
        BidFileOpinionDialog dialog = new BidFileOpinionDialog(this.getShell(), tenderProjectEntity, evaluationStep, supplierList, null, null, isViewSupplierOpinion, false);
        dialog.open();
    }
    
    /**
     * An empty override turns off SWT's subclass check, so this Composite subclass can be created.
     */
    protected void checkSubclass() {}

}
