/*
 * Manages the panel area of the calendar screen. The constructor finds the views inside the given
 * container, creates the avatar and day-panel helpers, and watches scrolling so the pregnancy
 * panels can be marked as seen. When a date is selected, onDateSelected either shows the record
 * container for a future day or picks a panel list from PanelManager by pregnancy stage or cycle
 * mode. addPanels then builds each panel class by reflection once, caches it in panelViews, and
 * re-attaches it with the new model. handleDateClick decides whether a tap is consumed, posting
 * StateEvent codes or showing the single static dialog. isFutureDate reads the model stored by
 * onDateSelected, so a date must be selected before it or the public showPanels runs.
 */
package com.velnenex.calendar.util.panel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.CalendarFragment;
import com.velnenex.calendar.activity.tool.PregnancyCalendarActivity;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.response.StateEvent;
import com.velnenex.calendar.mananger.CycleManager;
import com.velnenex.calendar.mananger.CycleMode;
import com.velnenex.calendar.model.CalendarModel;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.util.CalendarDateUtil;
import com.velnenex.calendar.util.DateFormatter;
import com.velnenex.calendar.util.panel.model.PanelBean;
import com.velnenex.calendar.view.calendar.CalendarPanelScrollerView;
import com.velnenex.calendar.view.calendar.CalendarScrollView;
import com.velnenex.framework.storage.PrefsStore;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.app.common.util.DateUtils;
import com.velnenex.sdk.core.ActivityStack;
import com.velnenex.sdk.core.Logger;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * 日历界面面板试图管理器，功能包括：<br/>
 * <li>从中央管理器获取面板ID列表，ID对应着多种面板，如生理期面板、备孕期面板、小记面板等。</li>
 * <li>根据注册面板ID对应的面板类名称，通过反射创建出不同的面板实例。</li>
 * <li>将面板适时地添加并显示在主界面中，生命周期功能管理
 *
 */
public class PanelHelper implements View.OnClickListener {

    /**
     * Static, so the flag is shared by every PanelHelper. Only checkPanelVisibility sets it, and
     * only ever to true, so once both flags are true the scroll check stops for all later
     * instances.
     */
    private static boolean pregnancyVisible;
	private static boolean pregnancyPrepareVisible;
    private LinearLayout mainPanelLayout;
    private LinearLayout babyPanelLayout;
    private Activity activity;
    private CalendarScrollView scrollView;
    public View rootView;
    /**
     * Resolved from the controller when the helper is created; handleDateClick uses it for period
     * lookups.
     */
    private final CycleManager calendarManager = CalendarController.getInstance().getCycleManager();
    private String logTag = "PanelHelper";
    private CalendarModel calendarModel;
    private LinearLayout panelLayout;
    private ImageView skinImageView;
    private Context appContext;
    private boolean pending;
    /**
     * Cache of reflected panels, keyed by class name, or by "baby/" plus the name for the baby
     * layout, so a class can have one instance per layout. Entries survive date changes and are
     * reused by addPanels.
     */
    private Map<String, BasePanelView> panelViews = new HashMap<String, BasePanelView>();
    private ReminderNotifier dayPanelHelper;
    public TextView emptyPredictionView;
    private LinearLayout recordContainer;
    private TextView todayButton;
    private View babyRecordView;
    private Reminder avatarHelper;
    private PanelListener listener;
    /**
     * Re-entrance guard for checkPanelVisibility, which runs on every scroll change.
     */
    private boolean updating = false;
    /**
     * One dialog for all callers of showDialog; recycle drops it.
     */
    private static com.velnenex.framework.ui.widgets.dialog.ConfirmDialog dialog;

    /**
     * The container must hold every id that initViews looks up, because all lookups run right
     * here.
     */
    public PanelHelper(Activity activity, View container) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.rootView = container;

        initViews();
    }

    /**
     * 初始化界面元素和事件处理器
     */
    private void initViews() {
        scrollView = (CalendarScrollView) rootView.findViewById(R.id.scrollView);
        panelLayout = (LinearLayout) rootView.findViewById(R.id.ll_panel_layout);
        mainPanelLayout = (LinearLayout) rootView.findViewById(R.id.ll_panel_layout_main);
        babyPanelLayout = (LinearLayout) rootView.findViewById(R.id.ll_panel_layout_baby);
        babyRecordView = rootView.findViewById(R.id.ll_calenderpanelnew_baby_recode);

        // 添加头像处理器。
        View avatarView = rootView.findViewById(R.id.iv_home_avatar);
        avatarHelper = new Reminder(activity, avatarView);
        // 添加当前日期面板处理器
        dayPanelHelper = new ReminderNotifier(this, activity);
        // Must run after dayPanelHelper is created, because initRecordViews binds the
        // empty-prediction view into it.
        initRecordViews();

        // 滚动时检查孕期面板是否已进入屏幕
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
				// Runs on every scroll change, so the method returns early in most cases.
				checkPanelVisibility();
            }
        });
    }

    /**
     * 检查孕期面板与备孕面板是否已滚动进入屏幕可见区域
     */
    public void checkPanelVisibility() {
    	// No panel has been built yet, so there is nothing to measure.
    	if(panelViews.size() == 0)
    		return;

    	if(updating)
    		return;

		if(pregnancyVisible && pregnancyPrepareVisible){
			return;
		}

		updating = true;

		// A panel counts as seen once its anchor's top on screen is above the bottom edge. For
		// example, with a screen height of 1920, an anchor at y=2100 is not marked; after
		// scrolling it to y=1500 it is.
		int screenHeight = ActivityStack.getScreenHeight(appContext);

		if(!pregnancyVisible){
			// The cast assumes the cache entry named "PregnancyView" is a PregnancyView.
			// Baby-layout entries carry a "baby/" prefix and can't collide with this key.
			BasePanelView view = panelViews.get("PregnancyView");
	    	if(view != null){
	    		View layout = ((PregnancyView)view).anchorView;
	    		if(layout != null){
	    			int y[] = new int[2];
	    			layout.getLocationOnScreen(y);
	    			if(y[1] < screenHeight){
	    				pregnancyVisible = true;
	    			}
	    		}
	    	}
		}

		if(!pregnancyPrepareVisible){
			BasePanelView view = panelViews.get("PregnancyPrepareView");
	    	if(view != null){
	    		View layout = ((PregnancyPrepareView)view).anchorView;
	    		if(layout != null){
	    			int y[] = new int[2];
	    			layout.getLocationOnScreen(y);
	    			if(y[1] < screenHeight){
	    				pregnancyPrepareVisible = true;
	    			}
	    		}
	    	}
		}

		updating = false;
    }

    private void initRecordViews(){
        recordContainer = (LinearLayout) rootView.findViewById(R.id.calendar_record_container2);
        emptyPredictionView = (TextView) rootView.findViewById(R.id.tv_empty_prediction);
        //当前日期按钮设置
        todayButton = (TextView) rootView.findViewById(R.id.calendar_tv_2today);
        // Clicks go to onClick, which forwards to listener.onTodayClick only after setListener has
        // supplied a listener.
        todayButton.setOnClickListener(this);

        dayPanelHelper.bindPredictionView(emptyPredictionView);
        applySkin();
    }

    /***
     * 换肤
     */
    public void applySkin() {
        // Skin errors are caught and logged, so a failed skin lookup doesn't abort initialisation.
        try {
            SkinManager.getInstance().setBackground(todayButton, R.drawable.selector_back_today);
            if (todayButton != null)
                todayButton.setTextColor(SkinManager.getInstance().getColorStateList(R.color.redbt_white_a_color_selector));

            // The baby record title is looked up on each call rather than cached.
            TextView tvJilu = (TextView) rootView.findViewById(R.id.tvBabyJilu);
            SkinManager.getInstance().setTextColor(tvJilu, R.color.black_at);
            SkinManager.getInstance().setBackground(tvJilu, R.color.white_an);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 日历日期选中事件回调方法
     *
     * @param model
     */
    public void onDateSelected(final CalendarModel model) {
        // A null model is ignored and the previous selection stays in effect.
        if (model == null) {
            return;
        }
        try {
            // Stored before isFutureDate runs, because isFutureDate reads this field.
            this.calendarModel = model;

            Logger.info(logTag, "点击了日期：" + this.calendarModel.calendar.getTime().toLocaleString() + "-->pregnancyStatus:" + model.pregnancyStatus + "-->mode.status:" + model.status + "-->isPregancy:" + model.isPregnancy());
            dayPanelHelper.setCalendarModel(model);

            // 当选择日期是未来时间时，仅显示日记视图，其他隐藏
            if (isFutureDate()) {
                recordContainer.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
            } else {
            	scrollView.setVisibility(View.VISIBLE);
            	if (recordContainer != null) {
            		recordContainer.setVisibility(View.INVISIBLE);
                }
                showPanels(model);
            }

        }catch (Exception e){
        	e.printStackTrace();
        }

    }

    /**
     * 根据日历状态显示对应的日期面板
     * @param model
     */
    private void showPanels(CalendarModel model) {
        // A pregnancy on the model takes precedence over the controller's cycle mode when choosing
        // panels.
        CycleMode currentMode = CalendarController.getInstance().getCycleMode();

        PanelManager panelManager = PanelManager.getInstance();
        int status = currentMode.getMode();
        List<PanelBean> panels = null;
        // the day's record panels read its record from the store anew and share it
        model.record = null;

        // Pregnancy stage picks the list. An unrecognised stage falls back to the late-pregnancy
        // panels.
        if(model.isPregnancy()){
        	if(model.isPregnancyEearly()){
				panels = panelManager.earlyPregnancyPanels;
			}else if(model.isPregnancyMiddle()){
				panels = panelManager.middlePregnancyPanels;
			}else if(model.isPregnancyLater()){
				panels = panelManager.latePregnancyPanels;
			}else{
				panels = panelManager.latePregnancyPanels;
			}

        }else{
	        // Only modes 0, 2 and 3 have their own lists; any other value, 1 included, gets the
	        // normal panels.
	        switch (status) {
				case 0:
	                panels = panelManager.normalModePanels;
	                break;
				case 2:
					panels = panelManager.prepareModePanels;
	                break;
				case 3:
					panels = panelManager.motherModePanels;
	                break;
	            default:
	                panels = panelManager.normalModePanels;
	                break;
	        }
        }
        addPanels(mainPanelLayout, panels, model);
        // Baby panels are considered only in mode 3, whatever the model's pregnancy state.
        if (status == 3) {
            Calendar birthday = CalendarController.getInstance().getBabyManager().getBirthday();
            // Compares whole seconds, so the time of day counts. The selected calendar must not
            // pass birthday plus 2431 days.
            boolean enabledBaby = (model.calendar.getTimeInMillis() / 1000) <= (DateFormatter.addDays(birthday, 2431).getTime() / 1000);
            // after() is strict, so a day not later than the birthday hides the baby record view.
            if (model.calendar.after(birthday) && enabledBaby) {
                panels = panelManager.babyPanels;
                addPanels(babyPanelLayout, panels, model);
                babyRecordView.setVisibility(View.VISIBLE);
            } else {
                babyRecordView.setVisibility(View.GONE);
            }
        } else {
            babyRecordView.setVisibility(View.GONE);
        }
    }

    /**
	 * 通过类名称反射创建出不同的面板实例，并添加到主界面布局中。
	 * @param panels
	 */
	private void addPanels(ViewGroup parent, List<PanelBean> panels, CalendarModel model) {
		// Detaches the cached panel views from the previous pass. Re-adding a view that still has
		// a parent throws IllegalStateException in Android.
		parent.removeAllViews();
		for (PanelBean bean : panels) {
			String panelClass = bean.className;
			String key = parent == babyPanelLayout ? "baby/" + panelClass : panelClass;
			// Entries without a class name are skipped.
			if (!TextUtils.isEmpty(panelClass)) {
				BasePanelView newPanel;
				try {
					newPanel = panelViews.get(key);
					if(newPanel == null){
						// The simple name is resolved inside this package, and the class must have
						// a public constructor taking a Context; the activity is passed. If one
						// panel fails, it is logged and skipped and the rest are still added.
						Class<?> panelType = Class.forName("com.velnenex.calendar.util.panel." + panelClass);
						Constructor<?> constructor = panelType.getConstructor(new Class[] { Context.class });
						newPanel = (BasePanelView) (constructor.newInstance(new Object[] { activity }));
						newPanel.setActivity(activity);
						panelViews.put(key, newPanel);
					}
					parent.addView(newPanel.rootView);
					// The model is handed over after the view is attached, on every selection,
					// including for cached panels.
					newPanel.setCalendarModel(model);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
    /**
     * Returns PanelManager's full registered list, not one of the mode-specific lists that
     * showPanels uses.
     */
    private List<PanelBean> getPanelBeans() {
        PanelManager panelManager = PanelManager.getInstance();
        return panelManager.registeredPanels;
    }


    public void recycle(){
    	// Each cached panel gets doRecyle, but the map keeps its entries.
    	if(panelViews != null && !panelViews.isEmpty()){
    		Set<String> keys = panelViews.keySet();
    		BasePanelView panelView = null;
    		for(String key : keys){
    			panelView = panelViews.get(key);
            	if(panelView != null){
            		panelView.doRecyle();
            	}
    		}
    	}


        //回收日期面板处理器
        if (dayPanelHelper != null) {
            // The day helper is shut down in three steps, in this order.
            dayPanelHelper.doRecycle();
            dayPanelHelper.release();
            dayPanelHelper.clear();
        }

        //回收头像处理器
        if (avatarHelper != null) {
            avatarHelper.recycle();
        }

        // Unregisters only when registered.
        if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}

        // The static dialog was built with an activity context. Clearing it makes the next
        // showDialog build a fresh one.
        dialog = null;
        // Resets static state kept in LoveView.
        LoveView.reset();
    }

    /**
     * 当前选中日期是否大于当前日期
     *
     * @return
     */
    public boolean isFutureDate() {
    	// A positive day difference between now and the selected calendar counts as future. The
    	// same day gives 0 and is not future.
    	return CalendarDateUtil.daysBetween(Calendar.getInstance(),calendarModel.calendar) > 0;
    }


    /**
     * 显示一个自定义对话框对象，对话框实例保存在静态字段中，
     * 因而只能同时显示一个对话框。
     *
     * @param activity
     * @param title
     * @param message
     * @param listener
     */
    public static void showDialog(Activity activity, String title, String message, boolean isShake, final DialogInterface.OnCancelListener listener) {
        try {
        	// While the shared dialog is showing, the call is ignored entirely, including the new
        	// title, message and listener.
        	if(dialog==null || !dialog.isShowing()){
        		if (dialog == null) {
        			dialog = new ConfirmDialog(activity, title, message);
        		} else {
        			// Between two activities of the same kind, the old dialog and its old context
        			// are reused and only retitled below.
        			boolean isNotPregnancyCalendar = false;
        			boolean isPregnancyCalendar = false;
        			Context oldContext = dialog.getContext();

        			if(oldContext != null && !(oldContext instanceof PregnancyCalendarActivity)
        				&& activity instanceof PregnancyCalendarActivity){
        				isNotPregnancyCalendar = true;
        			}

        			if(oldContext != null && (oldContext instanceof PregnancyCalendarActivity)
        				&& !(activity instanceof PregnancyCalendarActivity)){
        				isPregnancyCalendar = true;
        			}


					/** 宿主界面在孕期日历与其他界面之间切换时，重新创建对话框 **/
					if (isNotPregnancyCalendar || isPregnancyCalendar) {
						dialog = new ConfirmDialog(activity, title, message);
					}
        		}

    			if(isShake){
    				// Arguments are passed as given to ConfirmDialog.shake.
    				dialog.shake(10, 1);
    			}
        		// The title and message are set again because a reused dialog still holds the text
        		// of its last call.
        		dialog.setTitle(title);
        		if(dialog.getMessageView()!=null){
        			dialog.getMessageView().setText(message);
        		}
        		dialog.display();
        		// Both buttons report through listener.onCancel with a null DialogInterface, so
        		// the listener must not be null. The listener is attached after display.
        		dialog.setOnItemClickListener(new ConfirmDialog.OnConfirmDialogItemClick() {
        			@Override
        			public void onOk() {
        				listener.onCancel(null);
        			}

        			@Override
        			public void onCancle() {
        				listener.onCancel(null);
        			}
        		});


        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击日期时的拦截处理方法，此方法可以通过参数请求控制返回是否拦截当前点击事件
     *
     * @param calendarModel
     * @param needValidatePeroid,传入true时，会根据日历周期状态，进行控制返回。
     * @return 返回true，则拦截当前点击事件，不再传递。
     */
    public boolean handleDateClick(CalendarModel calendarModel, boolean needValidatePeroid, boolean isFutureClicked) {
        // The return value tells the caller whether the tap is consumed. Future taps are consumed
        // without posting anything.
        boolean shouldIntercept = false;
        if (isFutureClicked) {
            //当点击时间为未来时间时，不进行时间、是否是首次操作，的判断。直接进行处理
            shouldIntercept = true;
        } else if (!needValidatePeroid) {
            //不需要判断周期值时直接拦截
            EventBus.getDefault().post(new StateEvent(1));
            shouldIntercept = true;
        } else {
            //需要判断周期时，开始分情况处理
            Calendar calendar = (Calendar) calendarModel.calendar.clone();
            MenstrualModel period = calendarManager.findPeriod(calendar);
            // A day outside any known period passes through unhandled.
            if (period == null) {
                shouldIntercept = false;
            } else if (period.getEndCalendar() != null && CalendarDateUtil.isAfterDay(period.getEndCalendar(), calendarModel.calendar)
                    && !CalendarDateUtil.isAfterDay(Calendar.getInstance(), calendarModel.calendar)) {
                //日期位于周期结束之后，弹出修改还是新建对话
                EventBus.getDefault().post(new StateEvent(3));
                shouldIntercept = true;

            } else if (calendarManager.isInPeriod()) {
                //当处于经期状态时，此处写的是例假结束逻辑，点击不大于结束日期、不大于当前日期的日期时，显示经期结束对话
                if (period.getStartCalendar() == null || period.getEndCalendar() == null
                        || CalendarDateUtil.isAfterDay(Calendar.getInstance(), calendarModel.calendar)
                        || CalendarDateUtil.isAfterDay(period.getEndCalendar(), calendarModel.calendar)) {

                    shouldIntercept = false;
                } else {
                    //如果判断为true，则是首次操作
                    boolean isFirstPeriodBegin = PrefsStore.getBoolean(appContext, "is_first_periodbegin", true);
                    if (!isFirstPeriodBegin) {
                        EventBus.getDefault().post(new StateEvent(2));
                    } else {
                        PrefsStore.putBoolean(appContext, "is_first_periodbegin", false);
                        String body = activity.getResources().getString(R.string.calenar_first_title);
                        showDialog(activity, "", body, false, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                            }
                        });
                    }
                    shouldIntercept = true;
                }
            } else {
                // Outside a period, the same date rule applies, but a qualifying tap always posts
                // StateEvent(2).
                if (period.getStartCalendar() == null || period.getEndCalendar() == null
                        || CalendarDateUtil.isAfterDay(Calendar.getInstance(), calendarModel.calendar)
                        || CalendarDateUtil.isAfterDay(period.getEndCalendar(), calendarModel.calendar)) {
                    shouldIntercept = false;
                } else {
                    EventBus.getDefault().post(new StateEvent(2));
                    shouldIntercept = true;
                }
            }
        }
        return shouldIntercept;
    }


    /**
     * The same listener is also handed to the panel scroller view, which must exist in rootView.
     */
    public void setListener(PanelListener listener) {
        this.listener = listener;
        ((CalendarPanelScrollerView) rootView.findViewById(R.id.calendarPanelView)).setPanelListener(listener);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.calendar_tv_2today&&listener!=null) {
                listener.onTodayClick();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void applyAvatarSkin() {
        SkinManager.getInstance().setBackground(skinImageView, R.drawable.trans);
    }

    public void restoreAvatarSkin() {
        SkinManager.getInstance().setBackground(skinImageView, R.drawable.trans);
    }

    public void refreshAvatar() {
        avatarHelper.refresh();
    }

    private void bindPanelView(View itemView, int position) {
        // A null view or a position below 1 is ignored, so position 0 is never bound.
        if (itemView == null || position < 1) {
            return;
        }
        dayPanelHelper.bindItem(itemView, position);
    }



    /**
     * 是否是当前时刻
     *
     * @return
     */
    private boolean isCurrentDateSelected() {
        // The activity must be a FragmentActivity. The fragment tag depends on the host:
        // PregnancyCalendarActivity uses its own FRAGMENT_TAG, and any other activity uses
        // "/record".
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        Calendar calendar = null;
        if(activity instanceof PregnancyCalendarActivity){
        	CalendarFragment f = (CalendarFragment)fragmentManager.findFragmentByTag(PregnancyCalendarActivity.FRAGMENT_TAG);
        	calendar = f.getSelectedCalendar();
        }else{
        	CalendarFragment f = (CalendarFragment)fragmentManager.findFragmentByTag("/record");
        	calendar = f.getSelectedCalendar();
        }

        // Compares the fragment's selected day with today via DateUtils.isSameDay.
        return DateUtils.isSameDay(calendar, Calendar.getInstance());
    }

    /**
     * Shows the panels of the day and, for a tapped past day, the period start / end prompt.
     * @return whether a tip was shown (a prompt, or the backup tip of a sync just done)
     */
    public boolean showPanels(CalendarModel model, boolean scrollToRange, boolean syncTriggered) {
        // The refresh event is posted on every call, before the sync and click logic.
        EventBus.getDefault().post(new com.velnenex.calendar.util.panel.event.PanelRefreshEvent());
        if (syncTriggered) {
            // After a sync, click handling is skipped and a tip is reported as shown.
            return true;
        }
        // Validation is always requested. The future check uses the stored calendarModel, not the
        // model argument.
        return handleDateClick(model, true, isFutureDate());
    }

    /** The calendar screen is left: pending tip timers stop. */
    public void pause() {
        // Unlike recycle, only clear is called; the helper is not recycled or released, so it can
        // be used again.
        if (dayPanelHelper != null) {
            dayPanelHelper.clear();
        }
    }

    public void setPending(boolean pending) {
		this.pending = pending;
	}

}
