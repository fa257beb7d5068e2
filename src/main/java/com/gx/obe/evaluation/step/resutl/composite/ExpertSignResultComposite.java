/*
 * Shows a scrollable SWT panel of expert cards for a tender project, each card holding an avatar,
 * name, phone, professional title, specialty, company and a colored sign-status strip. The
 * constructor builds the scroll container and one blank placeholder card, so the panel has its
 * final shape before any data is loaded. refresh must be called to fill it: it disposes the
 * placeholder, loads the project's experts, reloads each expert and its user, and builds one card
 * per expert through initExpertInfor. It then re-lays out the content and resets the scroll
 * minimum size. Avatar images decoded for the cards share one ImageResolver, which is released
 * together with the expert list when the composite is disposed.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.http.util.Base64;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.UserService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.utils.SwtUtils;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ExpertSignResultComposite extends Composite {
	/**
	 * Holds the avatar images decoded in initExpertInfor, so they can all be released at once in
	 * the dispose listener.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	private UserService userService = new UserService();
	private ExpertService expertService;
	/**
	 * Set by refresh and kept only so the dispose listener can clear it; it is null until refresh
	 * runs.
	 */
	private List<Expert> expertList;
	/**
	 * One shared default avatar used for every card; its bounds also set the display size of
	 * decoded avatars. It comes from ResourceManager and is not disposed here.
	 */
	private Image defaultAvatorImage = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/male_96.png");
	private ScrolledComposite scrolledComposite;
	/**
	 * The content of the scrolled composite; its computed size becomes the scroll minimum size, so
	 * it must be re-measured whenever cards change.
	 */
	private Composite signResultContent;
	/**
	 * Grid of expert cards, three per row (see its GridLayout); refresh removes its first child
	 * and appends new cards.
	 */
	private Composite parentComposite;

	public ExpertSignResultComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(ExpertSignResultComposite.class);
		addDisposeListener(
		        new DisposeListener() {
		            public void widgetDisposed(final DisposeEvent e) {
		                // Frees the decoded avatar images when this composite goes away; without
		                // this they would stay allocated after the widget tree is gone.
		                imageResolver.disposite();
		                if(expertList != null){
		                	expertList.clear();
		                }
		            }
		        }
		    );
		setLayout(new GridLayout(1, false));
		
		// Both scroll bars are enabled, and the expand flags below let the content fill the
		// viewport until it is smaller than the minimum size set later.
		scrolledComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_scrolledComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_scrolledComposite.widthHint = 500;
		scrolledComposite.setLayoutData(gd_scrolledComposite);

		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		
		signResultContent = new Composite(scrolledComposite, SWT.NONE);
		signResultContent.setLayout(new GridLayout(1, false));
		
		// Centered at the top, so a short row of cards stays in the middle of a wide panel.
		parentComposite = new Composite(signResultContent, SWT.NONE);
		parentComposite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
		parentComposite.setLayout(new GridLayout(3, false));
		// Placeholder card built with the same nesting as initExpertInfor (dark outer composite
		// with a 1-pixel margin around a white inner one), so the panel shows an empty card before
		// refresh. It is child 0 of parentComposite, which refresh disposes on its first call.
		Composite compositeOut = new Composite(parentComposite, SWT.NONE);
		compositeOut.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1));
		compositeOut.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
		GridLayout gl_compositeOut = new GridLayout(1, false);
		// The 1-pixel margin lets the dark gray background show around the white inner composite
		// as a border line.
		gl_compositeOut.marginHeight = 1;
		gl_compositeOut.marginWidth = 1;
		compositeOut.setLayout(gl_compositeOut);
		
		Composite composite = new Composite(compositeOut, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.horizontalSpacing = 0;
		gl_composite.verticalSpacing = 0;
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		//设置圆形
		SwtUtils.setCircleRegion(compositeOut, 2);
		SwtUtils.setCircleRegion(composite, 2);
		//创建头像
		ImageButton userAvatorLabel = new ImageButton(composite, SWT.BOTTOM);
		userAvatorLabel.setBorderColor(ColorConstants.BORDER_LINE_COLOR);
		userAvatorLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		userAvatorLabel.setText("");
		userAvatorLabel.setImage(defaultAvatorImage);
		
		// Two-column grid of bold caption labels and value widgets; the value widgets here are
		// left empty.
		Composite composite_3 = new Composite(composite, SWT.NONE);
		composite_3.setLayout(new GridLayout(2, false));
		GridData gd_composite_3 = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_composite_3.widthHint = 220;
		gd_composite_3.heightHint = 100;
		composite_3.setLayoutData(gd_composite_3);
		
		CLabel label_3 = new CLabel(composite_3, SWT.NONE);
		label_3.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		label_3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_3.setText(Messages.FullName+"：");
		Text userNameText = new Text(composite_3, SWT.READ_ONLY);
		userNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		
		CLabel label_8 = new CLabel(composite_3, SWT.NONE);
		label_8.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		label_8.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_8.setText(Messages.Telephone+Messages.Telephone+"：");
		Label phoneText = new Label(composite_3, SWT.WRAP);
		phoneText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		CLabel label_5 = new CLabel(composite_3, SWT.NONE);
		label_5.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_5.setText(Messages.ProfessionalTitle + "：");
		Label professionalTitleText = new Label(composite_3, SWT.WRAP);
		GridData gd_professionalTitleText = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_professionalTitleText.widthHint = 100;
		professionalTitleText.setLayoutData(gd_professionalTitleText);
		
		CLabel label_6 = new CLabel(composite_3, SWT.NONE);
		label_6.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		label_6.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_6.setText(Messages.Specialty + "：");
		Label specialtyText = new Label(composite_3, SWT.WRAP);
		GridData gd_specialtyText = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_specialtyText.widthHint = 100;
		specialtyText.setLayoutData(gd_specialtyText);
		
		CLabel label_7 = new CLabel(composite_3, SWT.NONE);
		label_7.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		label_7.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_7.setText(Messages.WorkCompany+"：");
		Label companyText = new Label(composite_3, SWT.NONE);
		companyText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		
		// Spans both columns of the card so the status label sits under the avatar and the detail
		// grid.
		Composite composite_1 = new Composite(composite, SWT.NONE);
		composite_1.setLayout(new GridLayout(1, false));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		Label lblNewLabel = new Label(composite_1, SWT.NONE);
		lblNewLabel.setAlignment(SWT.CENTER);
		lblNewLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		
		
		
		// The content must be set before its size is computed for setMinSize, so the scroll bars
		// match the placeholder layout.
		scrolledComposite.setContent(signResultContent);
		scrolledComposite.setMinSize(signResultContent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// Runs after the content is in place, because init works on the scrolled composite's
		// scroll bar and focus.
		init();
	}

	/**
	 * Creates the expert service and sets the scrolling behavior; it is called only from the
	 * constructor.
	 */
	private void init(){
		expertService = new ExpertService();
		// Each step of the vertical scroll bar moves 20 pixels instead of the platform default.
		scrolledComposite.getVerticalBar().setIncrement(20);
		scrolledComposite.forceFocus();
        // Gives focus back to the scrolled composite on every Activate event it receives, so it
        // keeps focus after it is reactivated.
        scrolledComposite.addListener(SWT.Activate, new Listener() {
            public void handleEvent(Event e) {
            	scrolledComposite.setFocus();
            }
        });
	}
	
	/**
	 * Returns 8*r+4 ints read as x,y pairs. For each integer x from -r to r it takes y as the
	 * truncated square root of r*r-x*x, writes (offsetX+x, offsetY+y) forward from the start of
	 * the array, and writes (offsetX+x, offsetY-y) backward from the end.
	 */
	static int[] circle(int r, int offsetX, int offsetY) {
	    int[] polygon = new int[8 * r + 4];
	    //x^2 + y^2 = r^2
	    for (int i = 0; i < 2 * r + 1; i++) {
	        int x = i - r;
	        int y = (int) Math.sqrt(r * r - x * x);
	        polygon[2 * i] = offsetX + x;
	        polygon[2 * i + 1] = offsetY + y;
	        polygon[8 * r - 2 * i - 2] = offsetX + x;
	        polygon[8 * r - 2 * i - 1] = offsetY - y;
	    }
	    return polygon;
	}
	
	/**
	 * Replaces the card area with one card per expert of the given project; tenderProjectEntity
	 * must not be null, since its id is read directly.
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity){
		 // On the first call child 0 is the placeholder card built in the constructor; each call
		 // disposes only that one child before new cards are appended.
		 parentComposite.getChildren()[0].dispose();
		expertList = expertService.getExpertList(tenderProjectEntity.getId(),"03");
		// With no experts found, a single blank Expert is added, so one card is still drawn and
		// the panel never goes empty.
		if(expertList == null || expertList.size() == 0){
			expertList = new ArrayList<Expert>();
			Expert expert = new Expert();
			expertList.add(expert);
		}
		if(expertList != null && expertList.size() > 0){
			for(Expert expert:expertList){
				AuthUser user = expert.getUser();
				// The user and the expert are each loaded again by id for every entry, so each
				// card shows the stored records rather than the list entries.
				user = userService.findById(expert.getUserId());
				expert = expertService.getById(expert.getId());
				initExpertInfor(user,expert);
			}
		}
		// New cards are added after the last layout pass, so the content must be laid out again
		// and its minimum size recomputed; otherwise the scroll bars keep the old extent.
		signResultContent.layout();
		scrolledComposite.setContent(signResultContent);
		scrolledComposite.setMinSize(signResultContent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * Builds one card for the expert and user and appends it to parentComposite. Null arguments
	 * are replaced with empty objects, so the getters below never run on null.
	 */
	private void initExpertInfor(AuthUser user,Expert expert){
		if(user == null){
			user = new AuthUser();
		}
		if(expert == null){
			expert = new Expert();
		}
		Composite compositeOut = new Composite(parentComposite, SWT.NONE);
		compositeOut.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1));
		compositeOut.setBackground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
		GridLayout gl_compositeOut = new GridLayout(1, false);
		gl_compositeOut.marginHeight = 1;
		gl_compositeOut.marginWidth = 1;
		compositeOut.setLayout(gl_compositeOut);
		
		Composite composite = new Composite(compositeOut, SWT.NONE);
		// minimumHeight 80 keeps a card from shrinking below the avatar area when its text is
		// short.
		GridData gd_composite = new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1);
		gd_composite.minimumHeight = 80;
		composite.setLayoutData(gd_composite);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		//设置圆形
		SwtUtils.setCircleRegion(compositeOut, 2);
		SwtUtils.setCircleRegion(composite, 2);
		//创建头像
		ImageButton userAvatorLabel = new ImageButton(composite, SWT.BORDER | SWT.BOTTOM);
		userAvatorLabel.setImage(defaultAvatorImage);
		userAvatorLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));
		
		Composite composite_3 = new Composite(composite, SWT.NONE);
		composite_3.setLayout(new GridLayout(2, false));
		GridData gd_composite_3 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite_3.widthHint = 250;
		// Wrapping read-only Text fields with a 200-pixel width hint let long titles, specialties
		// and company names break over several lines; the 150-pixel minimum height keeps the cards
		// in a row at a common height.
		gd_composite_3.minimumHeight = 150;
		composite_3.setLayoutData(gd_composite_3);
		//名称
		CLabel label_3 = new CLabel(composite_3, SWT.NONE);
		label_3.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		label_3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_3.setText(Messages.FullName + "：");
		label_3.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		Text user_name = new Text(composite_3, SWT.READ_ONLY);
		user_name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		//电话
		CLabel label_8 = new CLabel(composite_3, SWT.NONE);
		label_8.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		label_8.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_8.setText(Messages.Telephone + "：");
		label_8.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		Label phone = new Label(composite_3, SWT.WRAP);
		phone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		//职称
		CLabel label_5 = new CLabel(composite_3, SWT.NONE);
		label_5.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_5.setText(Messages.ProfessionalTitle + "：");
		label_5.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		Text professional_title = new Text(composite_3, SWT.WRAP | SWT.READ_ONLY);
		GridData gd_professionalTitleText = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_professionalTitleText.widthHint = 200;
		professional_title.setLayoutData(gd_professionalTitleText);
		//专业
		CLabel label_6 = new CLabel(composite_3, SWT.NONE);
		label_6.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		label_6.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_6.setText(Messages.Specialty + "：");
		label_6.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		Text specialty = new Text(composite_3, SWT.WRAP | SWT.READ_ONLY);
		GridData gd_specialtyText = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_specialtyText.widthHint = 200;
		specialty.setLayoutData(gd_specialtyText);
		//公司名称
		CLabel label_7 = new CLabel(composite_3, SWT.NONE);
		label_7.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		label_7.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		label_7.setText(Messages.WorkCompany + "：");
		label_7.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		// The company field fills any space left in the grid, and its tooltip repeats the full
		// text in case the wrapped box cuts it off.
		Text company = new Text(composite_3, SWT.WRAP | SWT.READ_ONLY);
		GridData gd_companyText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_companyText.widthHint = 200;
		company.setLayoutData(gd_companyText);
		//报名状态
		Composite composite_1 = new Composite(composite, SWT.NONE);
		composite_1.setLayout(new GridLayout(1, false));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Label sign_type = new Label(composite_1, SWT.NONE);
		sign_type.setAlignment(SWT.CENTER);
		sign_type.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1));
		
		//赋值
		user_name.setText(ObjectUtils.getObjString(user.getUserName()));
		phone.setText(ObjectUtils.getObjString(user.getPhone()));
		professional_title.setText(ObjectUtils.getObjString(user.getProfessionalTitle()));
		specialty.setText(ObjectUtils.getObjString(user.getSpecialty()));
		company.setText(ObjectUtils.getObjString(user.getCompany()));
		company.setToolTipText(ObjectUtils.getObjString(user.getCompany()));
		sign_type.setText(expert.getSignTypeCN());
		
		// Sign type "01" or "02" gives white text on a green strip (RGB 77,163,19); any other
		// value, including null, gives tip-colored text on light gray (240,240,240).
		if("01".equals(expert.getSignType()) || "02".equals(expert.getSignType())){
			sign_type.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			composite_1.setBackground(SWTResourceManager.getColor(77, 163, 19));
		}else{
			composite_1.setBackground(SWTResourceManager.getColor(240, 240, 240));
			sign_type.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		}
		// The avatar field is Base64-decoded and turned into an image through the shared resolver.
		// If that gives no image the default avatar stays; otherwise the decoded image is set
		// together with the default avatar's width and height.
		Image image = imageResolver.getImage(Base64.decode(user.getAvatar()));
		if (image != null) {
			userAvatorLabel.setImage(image, defaultAvatorImage.getBounds().width,
					defaultAvatorImage.getBounds().height);
		} else {
			userAvatorLabel.setImage(defaultAvatorImage);
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
