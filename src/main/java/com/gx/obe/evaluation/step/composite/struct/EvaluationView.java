/*
 * Base evaluation screen. At construction it copies the current tender project, rule, evaluation
 * step and expert from data entries on its parent composite, and the current user from
 * Constants.USER. These are kept in protected fields for subclasses, together with an
 * ExpertEvaluationListener supplied later through addExpertEvaluationListener.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.inter.IServiceFactory;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import org.eclipse.swt.widgets.Composite;

/** 评标界面 */
public class EvaluationView extends Composite implements IServiceFactory {

  /** 当前的评标基本信息 */
  protected TenderProjectEntity curTender;
  /** 当前的评标规则 */
  protected TenderProjectRuleEntity curRule;
  /** 当前评标环节 */
  protected EvaluationStep curStep;
  /** 当前评标专家 */
  protected Expert curExpert;
  /** 当前用户 */
  protected AuthUser curUser;
  /** 专家界面控制等接口 */
  protected ExpertEvaluationListener expertEvaluationListener;

  /**
   * <p>方法说明：构造方法</p>
   * @param parent 父级
   * @param style
   */
  public EvaluationView(Composite parent, int style) {
    super(parent, style);
    // 从父级获取当前评标数据
    curTender = (TenderProjectEntity) parent.getData("tenderProjectEntity");
    curRule = (TenderProjectRuleEntity) parent.getData("tenderProjectRuleEntity");
    curStep = (EvaluationStep) parent.getData("evaluationStep");
    curExpert = (Expert) parent.getData("expert");
    // The user is read once here, so later changes to Constants.USER are not seen by this view.
    curUser = Constants.USER;

  }

  /**
   * <p>方法说明：添加专家界面控制接口</p>
   * @param expertEvaluationListener
   */
  public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
    this.expertEvaluationListener = expertEvaluationListener;
  }

}
