/*
 * Fills every public static non-final String field of this class once, when the class is first
 * used. The static block reads a properties resource as UTF-8, walks the declared fields by
 * reflection, and sets each field to the entry whose key equals the field name, or to the name
 * itself. Callers just read the fields. There is no lookup method, no locale switch and no reload,
 * so the texts fixed at class initialization stay until some code assigns a field directly.
 */
package com.gx.obe.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 界面文字。每个 public static String 字段取同名键在 messages.properties（UTF-8）中的文字；
 * 文件中缺少的键取键名本身，因此字段值永不为 null。
 * 含 {0}… 的文字用 java.text.MessageFormat.format 填入参数。
 */
public class Messages {

	/**
	 * This is a relative name, so getResourceAsStream looks for the file in this class's package
	 * directory on the classpath, not at the classpath root.
	 */
	private static final String BUNDLE = "messages.properties";

	// Tips_ 提示
	public static String Tips_AlreadyExistsPleaseRetype;
	/**
	 * Each field name is also its key, matched exactly and case-sensitively. Renaming a field or
	 * changing its spelling needs the same change in the properties file, or the screen shows the
	 * bare name.
	 */
	public static String Tips_DefaultIsWrongAndAgain;
	public static String Tips_EnterEvaluationStepName;
	public static String Tips_ForExceedingLimitPrice;
	public static String Tips_MakeAtLeastOneRound;
	public static String Tips_RankBaseOfVotes;
	public static String Tips_ReWriteLimitPrice;
	public static String Tips_RejectBid;
	public static String Tips_SelcetExpert;
	public static String Tips_SelectClearItem;
	public static String Tips_SelectEvalType;
	public static String Tips_SetBidLimitPrice;
	public static String Tips_addGradeLevelHighToLow;
	public static String Tips_allComplateQuotedBidPrice;
	public static String Tips_allowEditConclusion;
	public static String Tips_allowedImportHisResult;
	public static String Tips_allowedImportOtherResult;
	public static String Tips_allowedViewConclusion;
	public static String Tips_allowedViewSummaryResults;
	public static String Tips_alreadyExistAndCover;
	public static String Tips_alreadyExists;
	public static String Tips_assignBidCommentTask;
	public static String Tips_avoidReason;
	public static String Tips_bidCommentStep;
	public static String Tips_bidFileLoadCache;
	public static String Tips_changeEvalContent;
	public static String Tips_changeEvalPanelLayout;
	public static String Tips_checkScoreBeforeSavePriceEvaluation;
	public static String Tips_complateRoundBidPrice;
	public static String Tips_confirmOperate;
	public static String Tips_deleteFail;
	public static String Tips_deleteSuccess;
	public static String Tips_earlyWarningRange;
	public static String Tips_endCurRound;
	public static String Tips_enterOpinioForCurFactor;
	public static String Tips_entryScroeRange;
	public static String Tips_evaluationCommitment;
	public static String Tips_evaluationFinishReturn;
	public static String Tips_evaluationReturn;
	public static String Tips_evaluationReturning;
	public static String Tips_evaluationRule_filter;
	public static String Tips_evaluationRule_noFilter;
	public static String Tips_evaluationRule_scoreFilter;
	public static String Tips_evaluationRule_sortNoFilter;
	/**
	 * Underscores after the prefix are ordinary key characters. The loader sees no grouping; the
	 * prefixes only sort the fields for readers.
	 */
	public static String Tips_evaluationRule_weight;
	public static String Tips_exceedMaxBidPriceRound;
	public static String Tips_exceedsBiddingLimit;
	public static String Tips_excludeOverWarningScore;
	public static String Tips_existNoEvaluationFactor;
	public static String Tips_existNoScoreFactor;
	public static String Tips_expertAvoid;
	public static String Tips_expertDecimalDigits;
	public static String Tips_expertSignStep;
	public static String Tips_exportAndOpenFile;
	public static String Tips_exportSuccess;
	public static String Tips_factorStep;
	public static String Tips_featureCheckResult;
	public static String Tips_featureCheckStep;
	public static String Tips_filterDeviateclause;
	public static String Tips_filterPriceSort;
	public static String Tips_generatingFormat;
	public static String Tips_getSupplerBidPriceFailed;
	public static String Tips_getSupplerBidPriceFileAndParsing;
	public static String Tips_getSupplerBidPriceSuccess;
	public static String Tips_gettingRemoteBidPrice;
	public static String Tips_importFileTypeFormat;
	public static String Tips_inconsistentEarlyWarning;
	public static String Tips_inconsistentNotAllowed;
	public static String Tips_inputExpertInfoFirst;
	public static String Tips_inputWordsCountWidthMax;
	/**
	 * Values come from the file as written. The loader does not trim the end of a value, so
	 * trailing blanks in the file reach the screen.
	 */
	public static String Tips_loading;
	public static String Tips_localTenderReBidPrice;
	public static String Tips_maxBidPriceRound;
	public static String Tips_maxComparFilesCount;
	public static String Tips_minorityObeyMajority;
	public static String Tips_multiRoundBidPrice;
	public static String Tips_needSignCommitment;
	public static String Tips_noBidFiles;
	public static String Tips_noBiddingFiles;
	public static String Tips_noFoundBidFiles;
	public static String Tips_noSignCommitment;
	public static String Tips_notComplateQuotedBidPrice;
	public static String Tips_notDetectSameFeatureCode;
	public static String Tips_notDisplaySignature;
	public static String Tips_notFindResponsePointFile;
	public static String Tips_notSameWidthFormulaScore;
	public static String Tips_notSetFormat;
	public static String Tips_oneTicketVeto;
	public static String Tips_operateFail;
	public static String Tips_operateSuccess;
	public static String Tips_pleaseEnter;
	/**
	 * Keys match as whole names, never by prefix, so Tips_pleaseEnter and
	 * Tips_pleaseEnterTheCorrect each need their own entry.
	 */
	public static String Tips_pleaseEnterTheCorrect;
	public static String Tips_pleaseEnterTheValid;
	public static String Tips_pleaseEnterValidRange;
	public static String Tips_pleaseSelect;
	public static String Tips_pleaseSelectLeastOne;
	public static String Tips_pleaseWait;
	public static String Tips_preStepNotCompleted;
	public static String Tips_preStepNotCompletedBeforeEntry;
	public static String Tips_progressComplate;
	public static String Tips_progressIn;
	public static String Tips_progressInAndWait;
	public static String Tips_progressNotStart;
	public static String Tips_quickEvaluation;
	public static String Tips_quickEvaluationScore;
	public static String Tips_quotation_comparison;
	public static String Tips_recommonedAlternativeLimit;
	public static String Tips_recommonedAtLeastOne;
	public static String Tips_recommonedChoseFormat;
	public static String Tips_recommonedEmpty;
	public static String Tips_recommonedEntryLimit;
	public static String Tips_recommonedFormat;
	public static String Tips_recommonedHighest;
	public static String Tips_recommonedLimit;
	public static String Tips_recommonedLowest;
	public static String Tips_recommonedPreferredLimit;
	public static String Tips_recommonedTypeOfEntry;
	public static String Tips_recommonedTypeOfRecommoned;
	public static String Tips_removeHighestLowstByExpert;
	public static String Tips_removeHighestLowstByFactor;
	public static String Tips_requesting;
	public static String Tips_required;
	public static String Tips_requriedMaxRound;
	public static String Tips_sameFeatureCode;
	public static String Tips_saveAllComplate;
	public static String Tips_saveEvalResultFailed;
	public static String Tips_saveEvalResultSuccess;
	public static String Tips_saveFail;
	public static String Tips_saveSuccess;
	public static String Tips_scoredForSupplier;
	public static String Tips_select;
	public static String Tips_selectExportDic;
	public static String Tips_selectMoreActions;
	public static String Tips_setQuickEvaluation;
	public static String Tips_setQuickEvaluationScore;
	public static String Tips_shortlistByMinScore;
	public static String Tips_shortlistBySortNo;
	public static String Tips_shortlistEmpty;
	public static String Tips_shortlistRoles;
	public static String Tips_startFailed;
	public static String Tips_stepFilterRule;
	public static String Tips_submitEvalResultFailed;
	public static String Tips_submitEvaluationResult;
	public static String Tips_submitFail;
	public static String Tips_switchSuccessAndReLoadingFile;
	public static String Tips_takeAllAverageScore;
	public static String Tips_unComplateProgress;
	public static String Tips_vetoTenderStep;
	public static String Tips_viewBidFiles;
	public static String Tips_viewBiddingFiles;
	public static String Tips_viewFileEvaluationHor;
	public static String Tips_viewFileEvaluationVer;
	public static String Tips_viewFilesBothHor;
	public static String Tips_viewFilesBothVer;
	public static String Tips_viewFullEvaluationPanel;
	public static String Tips_viewFullFiles;
	public static String Tips_wasteReason;
	public static String Tips_wasteStepConfirm;
	/**
	 * This is a distinct key from the field above. The two are looked up independently, and either
	 * one can fall back to its own name.
	 */
	public static String Tips_wasteStepConfirm1;
	public static String Tips_wasteStepFail;
	public static String Tips_winnerRule;

	// 通用名称
	public static String AboutAttachment;
	/**
	 * These fields are public and not final so the static block can assign them. Reflection cannot
	 * set a static final field, which is why the loader skips final ones.
	 */
	public static String AllExperts;
	public static String AllFinalists;
	public static String AllowChangeBasePrice;
	/**
	 * For texts that pass through MessageFormat.format, a literal apostrophe must be written
	 * twice, because MessageFormat treats a single quote as the start of quoted text.
	 */
	public static String AllowChangePrice;
	public static String AllowChangePriceScore;
	public static String AvgScore;
	public static String BasePrice;
	public static String BidBond;
	public static String BidEvaluationResult;
	public static String BidFile;
	public static String BidFileComments;
	public static String BidFileSelfComment;
	public static String BidOpeningList;
	public static String BidOpeningResult;
	public static String BidPrice;
	public static String BidPriceSource;
	public static String BidPriceType;
	public static String BiddingFile;
	public static String Big;
	public static String BusAndTecScore;
	public static String Business;
	public static String BusinessBid;
	public static String BusinessTechnology;
	public static String CheckResult;
	public static String ClarificationAnswer;
	public static String ClarificationAnswerContent;
	public static String ClarificationAnswerDocuments;
	public static String CompleteFormat;
	public static String ComputationalProcess;
	public static String Concat;
	public static String Conclusion;
	public static String CorrectReason;
	public static String CostPerformance;
	public static String CountdownOnBoard;
	public static String Currency;
	public static String DartBid;
	public static String Deadline;
	public static String DefaultPriority;
	public static String DefaultRecommendNum;
	public static String EarlyWarningRange;
	public static String Economic;
	public static String EconomicBid;
	public static String EvalEndTime;
	public static String EvalExpert;
	public static String EvalExplain;
	public static String EvalFactor;
	public static String EvalStartTime;
	public static String EvalType;
	public static String EvaluationMembers;
	public static String EvaluationPrice;
	public static String EvaluationSet;
	public static String ExceedLimitPrice;
	public static String ExchangeRate;
	public static String Expert;
	public static String ExpertConfirmationResult;
	public static String ExpertLeader;
	public static String ExpertType;
	public static String FeatureCode;
	public static String FilterFinalists;
	public static String FinalAverageScore;
	public static String FinalScore;
	public static String FirstPriority;
	public static String FixedFactor;
	public static String FixedGradeName;
	public static String FixedGradeRange;
	public static String FixedGradeRangeRules;
	public static String FixedGradeScoreRange;
	public static String For;
	public static String FullName;
	public static String IDCard;
	public static String IncludeFormat;
	public static String IncludedInTheTotalPriceType;
	public static String LinkerTel;
	public static String ListNum;
	public static String LocalEntry;
	public static String MaxRound;
	public static String MinScore;
	public static String MinorityObeyMajority;
	public static String More;
	public static String Name;
	public static String NameFormat;
	public static String NeedVote;
	public static String NextItem;
	public static String NextSupplier;
	public static String No;
	public static String NoVote;
	public static String NodeName;
	public static String NodeNote;
	public static String NormalItem;
	public static String NotExceedLimitPrice;
	public static String Note;
	public static String Num;
	public static String OneTicketVeto;
	public static String OriginalBidPrice;
	public static String Others;
	public static String PaymentTime;
	public static String Points;
	public static String PreviousItem;
	public static String PreviousSupplier;
	public static String Price;
	public static String PriceItem;
	public static String PriceScore;
	public static String PriceType;
	public static String PriorityHighToLowFormat;
	public static String PriorityLowToHightFormat;
	public static String ProfessionalTitle;
	public static String ProjectCode;
	public static String ProjectManager;
	public static String Qualified;
	public static String QuotedPrice;
	public static String RecommendedNum;
	public static String RecommendedPriority;
	public static String RemittedByBasicAccount;
	public static String RemoteBidPrice;
	public static String RemoveHighestLowestScore;
	public static String Required;
	public static String Round;
	public static String Score;
	public static String ScoreDecimalDigits;
	public static String ScoreRange;
	public static String SecondPriority;
	public static String ShortlistedRules;
	public static String ShowBidPrice;
	public static String ShowLimitPrice;
	public static String Small;
	public static String SortByDarkCode;
	public static String SortNo;
	public static String Specialty;
	public static String SpecifyExpert;
	public static String Statistics;
	public static String StepName;
	public static String Supplier;
	public static String SupplierCouns;
	public static String Technology;
	public static String TechnologyBid;
	public static String Telephone;
	public static String Template;
	public static String TenderLimit;
	public static String TenderNumber;
	public static String TextScore;
	public static String ThirdPriority;
	public static String TotalScore;
	public static String Unqualified;
	public static String UseEvalGroup;
	public static String ValidationQuotationLists;
	public static String VetoBid;
	public static String Vote;
	public static String WasteReason;
	public static String Weight;
	public static String WeightScore;
	public static String WorkCompany;
	public static String Worker;
	public static String Yes;

	// Button_ 按钮
	public static String Button_ApplyInput;
	/**
	 * An entry with an empty value in the file sets its field to the empty string, not to the key
	 * name. Only a key that is missing altogether falls back to the name.
	 */
	public static String Button_add;
	public static String Button_addCompare;
	public static String Button_addTo;
	public static String Button_addToFormat;
	public static String Button_add_1;
	public static String Button_agree;
	public static String Button_allLocationPoint;
	public static String Button_analysisScoreDispersion;
	public static String Button_appllyForBack;
	public static String Button_appllyForBackFormat;
	public static String Button_approval;
	public static String Button_approvalFormat;
	public static String Button_assignWorker;
	public static String Button_autoSave;
	public static String Button_bidFileCompare;
	public static String Button_bidFileOpinion;
	public static String Button_caSignature;
	public static String Button_cancel;
	public static String Button_cancelApplication;
	public static String Button_change;
	/**
	 * A missing entry raises no error and logs nothing; the screen just shows the field's name.
	 */
	public static String Button_changeStyles;
	public static String Button_clearAll;
	public static String Button_close;
	public static String Button_confirm;
	public static String Button_confirmAssign;
	public static String Button_confirmComplate;
	public static String Button_continueEvaluation;
	public static String Button_correctPrice;
	public static String Button_correctionBidPrice;
	public static String Button_delete;
	public static String Button_deselected;
	public static String Button_download;
	public static String Button_downloadBidFile;
	public static String Button_downloadBt;
	public static String Button_downloadDecBidFile;
	public static String Button_downloadFormat;
	public static String Button_downloadFtp;
	public static String Button_downloadOnline;
	public static String Button_endCurRound;
	public static String Button_endCurRoundReason;
	public static String Button_enlargeColumnWidth;
	public static String Button_enlargeFont;
	public static String Button_enterDetailedEvaluationPanel;
	public static String Button_evalOrWasteOpinion;
	public static String Button_evaluationCommitment;
	public static String Button_expertAvoid;
	public static String Button_expertSignIn;
	public static String Button_exportFormat;
	public static String Button_factorOpinion;
	public static String Button_getSupplierSelfOpinion;
	public static String Button_handSignature;
	public static String Button_hideOrShowLoactionPointPanel;
	public static String Button_iKnown;
	public static String Button_importFormat;
	public static String Button_importHistoryResults;
	public static String Button_importOtherExpertResults;
	public static String Button_locationPoint;
	public static String Button_lockRow;
	public static String Button_modify;
	public static String Button_needLeaderAndManagerReview;
	/**
	 * If the file lists a key twice, the later line wins, because Properties.load overwrites
	 * earlier entries. Keys in the file with no matching field are loaded but never used.
	 */
	public static String Button_ok;
	public static String Button_open;
	public static String Button_openFile;
	public static String Button_operate;
	public static String Button_overwrite;
	public static String Button_quickEvaluation;
	public static String Button_quickEvaluationScore;
	public static String Button_recalculatePriceScore;
	public static String Button_reduceFontSize;
	public static String Button_reducedColumnWidth;
	public static String Button_refresh;
	public static String Button_releaseBidFileCache;
	public static String Button_return;
	public static String Button_save;
	public static String Button_saveAs;
	public static String Button_saveEvaluationResult;
	public static String Button_scanSignatrue;
	public static String Button_select;
	public static String Button_selectAll;
	public static String Button_selectFormat;
	public static String Button_selectInvert;
	public static String Button_sendFormat;
	public static String Button_setAllFormat;
	public static String Button_setBidFileLoadCache;
	/**
	 * Because values are assigned by reflection, the compiler cannot warn that a field has no
	 * entry in the file. Checking that each name has a line there has to be done by hand or by a
	 * test.
	 */
	public static String Button_setMaxFactorNameLength;
	public static String Button_showAllFactors;
	public static String Button_showLine;
	public static String Button_showOneFactor;
	public static String Button_showOrHiddenToolbar;
	public static String Button_sortByDefault;
	public static String Button_startCompare;
	public static String Button_startReBidPrice;
	public static String Button_submit;
	public static String Button_submitAndApproval;
	public static String Button_submitAndEndEvaluation;
	public static String Button_submitEvaluationResult;
	public static String Button_switchAxis;
	public static String Button_toSignatureCommitment;
	public static String Button_unlockRow;
	public static String Button_useSpecialControl;
	public static String Button_useUniversalControl;
	public static String Button_viewBidEvaluationResults;
	public static String Button_viewEvalOpinion;
	public static String Button_viewLocalFiles;
	public static String Button_viewResult;
	public static String Button_votoClause;

	// Title_ 标题
	public static String Title_bidCancelledOpinion;
	/**
	 * When the resource cannot be found, every field equals its own name. For example, this one
	 * then reads Title_bidEvaluationRules, which makes missing texts easy to spot on screen.
	 */
	public static String Title_bidEvaluationRules;
	public static String Title_bidFileLoadSetting;
	public static String Title_bidResponse;
	public static String Title_biddingFileRequir;
	public static String Title_commonOpinions;
	public static String Title_create;
	public static String Title_currentSupplier;
	public static String Title_edit;
	public static String Title_evalViewSetting;
	public static String Title_evaluationOpinion;
	public static String Title_expertInfo;
	public static String Title_hisReBackReason;
	public static String Title_reBackReason;
	public static String Title_select;
	public static String Title_supplierEvaluationOpinion;
	public static String Title_view;

	// Step_ 评标环节名称
	public static String Step_bidComment;
	/**
	 * Adding a text means declaring a field here, as public static String with no initializer, and
	 * adding a line with the same key to the file. Nothing else has to register it.
	 */
	public static String Step_billCheck;
	public static String Step_busComment;
	public static String Step_feature;
	public static String Step_limitPrice;
	public static String Step_price;
	public static String Step_priceCcompar;
	public static String Step_recommoned;
	public static String Step_recommonedSort;
	public static String Step_reject;
	public static String Step_signIn;
	public static String Step_step;
	public static String Step_tecComment;
	public static String Step_wasteBidding;

	// Factor_ 评审因素类型
	public static String Factor_bill;
	/**
	 * In the file each line reads key=value. Leading blanks of a value are dropped, a trailing
	 * backslash continues the value on the next line, and lines starting with # or ! are comments.
	 */
	public static String Factor_compliance;
	public static String Factor_credit;
	public static String Factor_factor;
	public static String Factor_price;
	public static String Factor_score;

	// Recommoned_ 推荐
	public static String Recommoned_alternative;
	/**
	 * Reading any field triggers class initialization, which the JVM runs once and under a lock.
	 * The first reader on any thread therefore sees all texts already filled.
	 */
	public static String Recommoned_chose;
	public static String Recommoned_preferred;
	public static String Recommoned_recommoned;
	public static String Recommoned_shortlisted;

	// Opening_ 报价进度
	public static String Opening_complated;
	public static String Opening_counts;
	public static String Opening_reBidPriceComplate;
	public static String Opening_reBidPriceTotal;

	// Audit_ 审核
	public static String Audit_adopt;
	/**
	 * Fields must keep having no initializer. An initializer on a field declared before the static
	 * block is overwritten by it, and one on a field declared after the block would run later and
	 * replace the loaded text.
	 */
	public static String Audit_return;

	// Confirm_ 确认
	public static String Confirm_toBe;

	// Dialog_ 对话框
	public static String Dialog_warmTips;

	// LoginDialog_ 连接
	public static String LoginDialog_connectionFail;

	// Money_ 金额
	public static String Money_yuan;

	// Number_ 数量
	public static String Number_2;
	static {
		Properties properties = new Properties();
		// Try-with-resources closes the stream even when reading fails. The inner Reader closes
		// the same stream too, and closing an already closed stream has no effect.
		try (InputStream in = Messages.class.getResourceAsStream(BUNDLE)) {
			// A missing resource yields null, not an exception, and leaves the table empty. The
			// loop below then gives every field its own name.
			if (in != null) {
				// The file is read through a Reader so that non-ASCII text can be written directly
				// in UTF-8. The InputStream overload of load would decode the bytes as ISO-8859-1.
				try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
					properties.load(reader);
				}
			}
		} catch (IOException e) {
			// 读取失败时各字段取键名
		}
		// getDeclaredFields returns only this class's own fields, in no guaranteed order. The
		// order does not matter, because each field is set independently.
		for (Field field : Messages.class.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			// This test skips BUNDLE, which is private, static and final. It also skips any field
			// that is not a String or is not public, static and non-final; only fields passing all
			// four tests are filled.
			if (field.getType() != String.class || !Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)
					|| Modifier.isFinal(modifiers)) {
				continue;
			}
			try {
				// A static field needs no instance, so the target object is null.
				field.set(null, properties.getProperty(field.getName(), field.getName()));
			} catch (IllegalAccessException e) {
				// Thrown from a static initializer, this surfaces as ExceptionInInitializerError
				// on first use. Later uses of Messages then fail with NoClassDefFoundError.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The constructor is private so no instance is made; all state lives in static fields.
	 */
	private Messages() {
	}
}

