/*
 * Drives the main calendar screen: a month ViewPager whose grid slides under a draggable panel
 * scroller, plus a PanelHelper that shows details for the selected day. Setup runs once from
 * onActivityCreated, in this order: initCalendarDates, then setupCalendarPage (top views, week
 * titles, pager, panel scroller), then the avatar. onPageSelected takes a page index and two
 * flags, looks up that month's cached rows, sets the panel's scroll range and hands the chosen day
 * to handleClickItem. handleClickItem moves the content, updates the panels and the today button.
 * Many steps run in delayed runnables that read shared fields (selectedCalendar, currentIndex,
 * targetPosition, scrollToRange, handlePageSelected) when they fire, so the order in which those
 * fields are set matters. Outside notices arrive as observable ids in excuteExtendOperation, as
 * EventBus events and as CalendarController callbacks; onDestroy removes every registration that
 * setup made.
 */
package com.velnenex.calendar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meiyou.framework.summer.ProtocolInterpreter;
import com.velnenex.app.common.util.ErrorReporter;
import com.velnenex.app.common.util.CalendarChangeListener;
import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.tool.PregnancyCalendarActivity;
import com.velnenex.calendar.adapter.CalendarPageListener;
import com.velnenex.calendar.adapter.CalendarPagerAdapter;
import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.dialog.NoLoginDialog;
import com.velnenex.calendar.dialog.YearMonthPickerBuilder;
import com.velnenex.calendar.dialog.YearMonthPickerDialog;
import com.velnenex.calendar.response.CommandEvent;
import com.velnenex.calendar.response.StateEvent;
import com.velnenex.calendar.controller.LactationController;
import com.velnenex.calendar.controller.CalendarCacheController;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.ExplainController;
import com.velnenex.calendar.controller.UserGuideController;
import com.velnenex.calendar.mananger.CycleManager;
import com.velnenex.calendar.mananger.PregnancyManager;
import com.velnenex.calendar.mananger.analysis.SymptomDescRepository;
import com.velnenex.calendar.mananger.business.LunarCalendarManager;
import com.velnenex.calendar.model.CalendarCacheModel;
import com.velnenex.calendar.model.CalendarModel;
import com.velnenex.calendar.model.DateModel;
import com.velnenex.calendar.model.MenstrualModel;
import com.velnenex.calendar.procotol.router.stub.SyRouterToCalendarStub;
import com.velnenex.calendar.sync.CalendarSyncManager;
import com.velnenex.calendar.sync.SyncManager;
import com.velnenex.calendar.util.CalendarDateUtil;
import com.velnenex.calendar.util.DateFormatter;
import com.velnenex.calendar.util.panel.PanelHelper;
import com.velnenex.calendar.util.panel.PanelListener;
import com.velnenex.calendar.util.panel.event.PanelEvent;
import com.velnenex.calendar.util.CalendarTextFormatter;
import com.velnenex.calendar.view.CalendarView;
import com.velnenex.calendar.view.calendar.CalendarContentScrollerView;
import com.velnenex.calendar.view.calendar.CalendarPanelScrollerView;
import com.velnenex.calendar.view.calendar.CalendarScrollView;
import com.velnenex.calendar.view.CalendarViewFactory;
import com.velnenex.framework.app.AppContextHolder;
import com.velnenex.framework.event.FIUserEmptyEvent;
import com.velnenex.framework.event.FIUserEvent;
import com.velnenex.framework.storage.PrefsStore;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.framework.ui.statusbar.StatusBarHelper;
import com.velnenex.framework.ui.views.LoadingView;
import com.velnenex.framework.ui.views.RoundedImageView;
import com.velnenex.period.base.activity.MenstrualBaseFragment;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.NetworkInfo;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;

import javax.inject.Inject;

import org.joda.time.PeriodType;

/**
 * 主界面 （经期日历、怀孕日历、备孕日历）
 */
public class CalendarFragment extends MenstrualBaseFragment implements
        View.OnClickListener, CalendarChangeListener,
        CalendarController.OnCalendarChangeListener {

    private static final String TAG = "CalendarFragment";

	/**
	 * Id this fragment passes to CalendarPagerAdapter so the adapter is built for the calendar
	 * pager.
	 */
	public static final int ADAPTER_ID = 972;// 日历

    /**
     * Root view handed to initView; all later rootView.findViewById lookups depend on initView
     * having run first.
     */
    private View rootView;

    @Override
    protected int getLayout() {
        return R.layout.layout_calendar_new;
    }

    @Override
    protected void initView(View fatherView) {
        super.initView(fatherView);
        rootView = fatherView;
    }

    // 状态栏文本框控件
    private ImageView todayButton;
    private RoundedImageView avatarView;
	private TextView nowTimeText; //左上角日期文本
	private TextView dayTextView;
    private Activity hostActivity; // 父容器activity
    private Handler handler;

    /**
     * Creates the Handler lazily on first use, bound to the calling thread's Looper. onDestroy
     * clears its pending callbacks, which covers every delay posted through this method.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    private Context appContext; // 全局的appContext

    // 日历面版滚动组件
    private CalendarPanelScrollerView panelScroller;
    // 内容面版滚动组件
    private CalendarContentScrollerView contentScroller;
    // 日历面版滚动组件中的ScrollView
    private CalendarScrollView scrollView;
    // 日历面版
    private PanelHelper panelManager;
    private View containerView;
    // 日历视图
    private CalendarView[] calendarViews;
    // 日历ViewPager控件
    private ViewPager viewPager;
    // 日历页切换监听器
    private CalendarPageListener pageChangeListener;
    // 每一日期格子的宽
    private float itemWidth;
    // 日历面版的滚动范围
    private int minPanelScrollRange = -800;
    /**
     * Both ranges hold these defaults only until initCalendarPager and updatePanelScrollRange
     * replace them with values derived from the cell height. They are negative offsets passed to
     * panelScroller.setScrollRange.
     */
    private int maxPanelScrollRange = -60;

    // 当前选择的日期
    private Calendar selectedCalendar;
	/**
	 * Pager page currently shown; it starts at baseIndex and is overwritten by onPageSelected.
	 */
	private int currentIndex;
    /**
     * When true, the next scroll-range update lets the panel snap to its range;
     * onNormalCalendarChange clears it to keep the panel where it is.
     */
    private boolean scrollToRange = true; // 滚到上方或者底部
	private DateModel currentDate = new DateModel();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.CHINA);
    private Timer timer;
    /**
     * When false, onPageSelected applies the new page at once instead of after a delay, then sets
     * this back to true.
     */
    boolean handlePageSelected = true;

	/**
	 * One-shot gate for initScrollView: true until the first reveal of the scrollers, and set back
	 * to true in onDestroy.
	 */
	private boolean needsScrollInit = true;
	/**
	 * -1 means there is no potential pregnancy time; refreshPotentialPregnancy sets both fields
	 * together.
	 */
	private long potentialPregnancyTime = -1;
	private boolean potentialPregnancy = false;

	//当前fragment是否正在显示
	private boolean isResumed = false;
	/**
	 * Set when a sync-success notice arrives while the fragment is not in front, so that onResume
	 * posts the deferred StateEvent(10) instead.
	 */
	private boolean showSyncAgain = false;

    private CalendarViewFactory calendarViewFactory = new CalendarViewFactory();
    /**
     * Stays false until the first delayed run in onPageSelected's second branch, so the first page
     * always goes through that delayed path.
     */
    private boolean initialPageHandled = false; // 是否已经处理了第一个页面

	public void setCurrentDate(DateModel currentDate) {
		this.currentDate = currentDate;
	}
    public DateModel getCurrentDate() {
        return currentDate;
    }
    public Calendar getSelectedCalendar() {
        return selectedCalendar;
    }

    public int getCurrentIndex() {
		return currentIndex;
	}
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	public boolean isScrollToRange() {
		return scrollToRange;
	}

	public boolean isHandlePageSelected() {
		return handlePageSelected;
	}

    @Override
    public void onAttach(Activity activity) { // Fragment attach，我们先拿到其父容器Activity
        super.onAttach(activity);
        hostActivity = activity;
        appContext = hostActivity.getApplicationContext();
    }

    // 事项监听回调方法
    @SuppressLint("ResourceAsColor")
	@Override
    public void excuteExtendOperation(int observableId, Object data) {
		Logger.info(TAG,"-->operationKey:"+observableId);
        // Each observable id gets its own reaction. Ids not listed are ignored. Avatar refresh
        // failures are caught so that a notice can't crash the fragment.
        switch (observableId) {
            case -102:
				resetToToday();
                break;
            case -1243:
                CalendarController.getInstance().notifyDataChanged(true);
                break;
            case -12440:
				CalendarController.getInstance().notifyDataChanged(true);
				try {
					refreshAvatar();
				} catch (Exception e) {
					e.printStackTrace();
				}

                break;
            case -40800:
				try {
					refreshAvatar();
				} catch (Exception e) {
					e.printStackTrace();
				}
                break;
            case -40801:
				try {
					refreshAvatar();
				} catch (Exception e) {
					e.printStackTrace();
				}
                break;
            case -202:
                // When the selected day is no longer today, the pager is rebuilt after 500 ms.
                // After 1500 ms the panel opens, but only if the cycle manager asks for it.
                if (!CalendarDateUtil.isSameDay(Calendar.getInstance(), selectedCalendar)) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetToToday();
                        }
                    }, 500);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!CalendarController.getInstance().getCycleManager().shouldExpandPanel()) return;
                        expandPanel(); // 弹开面板
                    }
                }, 1500);
                break;

            case -408001://自动同步回调UI通知
				Logger.info(TAG,"--->AUTO_SYNC_SUCCESS isOnResume:"+isResumed);
				// Only a visible fragment posts the sync state now; otherwise the flag defers it
				// to onResume.
				if(isResumed){ //在前台显示
					showSyncAgain = false;
					EventBus.getDefault().post(new StateEvent(10));
				}else{
					showSyncAgain = true;
				}
                break;

            case -2020:
				setCurrentIndexToToday();
                break;
            case -5040: // 网络通知
                // StateEvent(11) is posted only when the panel exists, the network is down and the
                // sync status is not 0.
                if (panelManager != null) {
                    int status = SyncManager.getInstance(appContext).getSyncStatus();
                    if(!NetworkInfo.isNetworkAvailable(AppContextHolder.get())&&status!=0){
                        EventBus.getDefault().post(new StateEvent(11));
                    }
                }
                break;
            case -1060003:

				refreshAdapter();

                break;
        }
    }

	/**
	 * 切换周期面板的展开状态
	 */
	private void togglePanel() {
		// Flips the panel scroller between expanded and collapsed; it does nothing until
		// initPanelScroller has set panelScroller.
		if (panelScroller != null) {
			if (panelScroller.isExpanded()) {
				panelScroller.setExpanded(false);
			} else {
				panelScroller.setExpanded(true);
			}
		}
	}

	private void collapsePanel() {
		if (panelScroller != null) {
			panelScroller.setExpanded(false);
		}
	}

	private void expandPanel() {
		if (panelScroller != null) {
			panelScroller.setExpanded(true);
		}
	}


    @Override
    public void onCalenderModeChange(boolean bWeekSundayMode) { // 日历模式改变，需要重新绘制日历界面
		Logger.info(TAG,"----\u300bonCalenderModeChange ");
        initWeekTitles(); // 变更周标题

		scrollToRange = true;

		calendarViewFactory.setWeekStartIndex(!CalendarDateUtil.weekAscending?1:0);

        if(pageChangeListener != null){
            pageChangeListener.update(isHandlePageSelected(), scrollToRange);
        }
    }

    @Override
    public void onDateChanged() {
		Logger.info(TAG,"----\u300bonDateChanged ");
    }

    @Override
    public void onPregnancyModeChanged(int nPregnancyType) {

		Logger.info(TAG,"----\u300bonPregnancyModeChanged ");
        EventBus.getDefault().post(new StateEvent(100));

    }

    @Override
    public void onNormalCalendarChange(boolean bPreparationMode) {
		// Re-reads the pregnancy state, then tells the page listener to refresh with
		// handlePageSelected false. Once the scroll view has been revealed, scrollToRange is also
		// false, so the panel keeps its position.
		Logger.info(TAG,"onNormalCalendarChange.............................................................................."+bPreparationMode);
		refreshPotentialPregnancy();

		handlePageSelected = false;
		if(!needsScrollInit){
			scrollToRange = false;
		}

		if(pageChangeListener != null){
			pageChangeListener.update(handlePageSelected, scrollToRange);
		}

    }

	public void setCurrentIndexToToday() {
		scrollToRange = true;
	}

	public void ensurePanel() {
        if (panelManager != null) {
        }
    }

	/**
	 * Guarded EventBus handlers tell the lazily injected lactation controller whether a user
	 * exists. They depend on AppInjector.inject having filled mLactationControllerLazy before
	 * registration.
	 */
	public void onEventMainThread(FIUserEvent fiUserEvent) {
		mLactationControllerLazy.get().setHasUser(true);
	}

	public void onEventMainThread(FIUserEmptyEvent e) {
		mLactationControllerLazy.get().setHasUser(false);
	}

    @Override
    public void onResume() {
		super.onResume();

        // Marks the fragment as in front and posts any sync notice that was deferred while it was
        // away.
        try {
            isResumed = true;
			Logger.info(TAG,"--->onResume:"+isResumed+"--->showSyncAgain:"+showSyncAgain);

			if(showSyncAgain){
				EventBus.getDefault().post(new StateEvent(10));
				showSyncAgain = false;
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onPause() {

        // Everything here is in one try block, so an exception in any step skips the steps after
        // it, including panelManager.pause.
        try {
            super.onPause();

			// Starts a sync with the flags false and true, then posts a PanelEvent to EventBus.
			CalendarSyncManager.getInstance().startSync(false, true);

			EventBus.getDefault().post(new PanelEvent());


			isResumed = false;

			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			// After 250 ms, StateEvent(100) is posted, but only if the panel helper has been
			// created.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(panelManager != null){
						EventBus.getDefault().post(new StateEvent(100));
					}
				}
			}, 250);

			panelManager.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
		Logger.info(TAG,"----\u300bonHiddenChanged ");
        super.onHiddenChanged(hidden);
        // Hiding marks the fragment as not in front. Showing it again reapplies the light status
        // bar and, if ExplainController asks, calls setShown(false) after 500 ms, only if the
        // fragment is still in front then.
        if (hidden) {
            isResumed = false;
        } else {
            StatusBarHelper.getInstance().setStatusBarDark(hostActivity,false);
            StatusBarHelper.getInstance().applyStatusBar(hostActivity);
			isResumed = true;
			if (ExplainController.getInstance().shouldShow()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isResumed) {
							return;
						}
						ExplainController.getInstance().setShown(false);
					}
				}, 500);
			}

        }
    }
    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: injection comes before EventBus registration so the event handlers find
        // mLactationControllerLazy set. initCalendarDates sets baseIndex and selectedCalendar
        // before setupCalendarPage builds the pager from them. The avatar is loaded last because
        // avatarView is looked up in initTopViews.
        super.onActivityCreated(savedInstanceState);
		Logger.debug("DevTrace","=== onActivityCreated ===");
        StatusBarHelper.getInstance().setStatusBarDark(hostActivity,false);
        StatusBarHelper.getInstance().applyStatusBar(hostActivity);
        setTransparentBackground();

		AppInjector.inject(this);
		// The registration check keeps the fragment from being registered with EventBus twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		initCalendarDates(); // 初始化日期信息
		setupCalendarPage(); // 完成日历界面
		ensurePanel();

		initAvatar();
    }

	private void initAvatar() {
		refreshAvatar();
	}

	/**
	 * Resolves the router stub through ProtocolInterpreter and lets it load the avatar into
	 * avatarView, which initTopViews must have set already.
	 */
	private void refreshAvatar() {
		SyRouterToCalendarStub calendarStub = ProtocolInterpreter.getDefault()
				.create(SyRouterToCalendarStub.class);
		calendarStub.setAvatar(getActivity(),avatarView);
	}

    private void setTransparentBackground() {
        getRootView().setBackgroundResource(R.color.bg_transparent);
    }

	/**
	 * Dagger Lazy: the lactation controller is created on the first get() call, from the user
	 * events or from onDestroy.
	 */
	@Inject
	Lazy<LactationController> mLactationControllerLazy;


    // 日历处理
    private void setupCalendarPage() {

        titleBarCommon.setTitle(-1);
        // 状态栏视图初始化
        initTopViews();
        // 初始化周标题
        initWeekTitles();

		loadingView = (LoadingView) rootView.findViewById(R.id.loadingview);
		loadingView.setLoading(hostActivity,111101);

        // 初始化日历
        initCalendarPager();

        // 初始化日历面版
        initPanelScroller();

        if(ExplainController.getInstance().shouldShow() && isResumed){
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExplainController.getInstance().setShown(false);
                }
            }, 500);
        }

		showGuideIfNeeded();

    }

    private LoadingView loadingView;

	//显示loading，2500ms后关闭
	public void showLoadingDialog(){
		// The loading view is not shown when the host is PregnancyCalendarActivity. Otherwise it
		// is shown and hidden again after 2500 ms.
		if(null != hostActivity && !(hostActivity instanceof PregnancyCalendarActivity)){
			loadingView.setLoading(hostActivity,111101);

			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingView.hide();
				}
			}, 2500);
		}

	}

	public void setPanelShown(boolean shown){
		// Forwards the pending flag to the panel helper; it has no effect before initPanel has
		// run.
		if(panelManager != null){
			panelManager.setPending(shown);
		}
	}

    private void onCalendarChanged(Calendar calendarClicked) {

        try {
        	updateTodayButton();
		} catch (Exception e) {
			e.printStackTrace();
		}

    }

    /**
     * Hides the button while the panel is expanded. With the panel collapsed, it is also hidden
     * when today is selected on page baseIndex, the page initCalendarPager opens with today
     * selected. Every other case shows the button; for example, today selected after swiping to
     * another month still shows it.
     */
    private void updateTodayButton() {
        try {
            //面板是展开的，隐藏"今天"
            if (panelScroller.isExpanded()) {
                hideTodayButton();
                return;
            }

            Calendar todayCalendar = Calendar.getInstance();
            if (CalendarDateUtil.isSameDay(todayCalendar, selectedCalendar)) {

                if (currentIndex == baseIndex) {
                    hideTodayButtonForToday();
                } else {
                    showTodayButton();
                }
            } else {
                showTodayButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTodayButton(){
        // The tracking event fires only when the button goes from hidden to visible, not on every
        // refresh.
        if (todayButton.getVisibility() == View.INVISIBLE || todayButton.getVisibility() == View.GONE) {
            com.velnenex.framework.statistics.StatisticsAgent.track(appContext,"");
        }
        todayButton.setVisibility(View.VISIBLE);
    }

    private void hideTodayButton(){
        todayButton.setVisibility(View.INVISIBLE);
    }

    private void hideTodayButtonForToday(){
        todayButton.setVisibility(View.INVISIBLE);
    }

    private void showGuideIfNeeded() {

		// The stored boolean under NO_LOGIN_DIALOG_KEY defaults to false and is written true after
		// the dialog shows. That limits the second condition to one showing, while an app update
		// shows the dialog again regardless of the flag.
		boolean isAppFirstOpen = PrefsStore.getBoolean(appContext,NO_LOGIN_DIALOG_KEY,false);
		if(ProtocolInterpreter.getDefault().create(SyRouterToCalendarStub.class).isAppUpdate()
				|| (!isAppFirstOpen && !UserGuideController.getInstance().isGuideShown(appContext)
				&& !ProtocolInterpreter.getDefault().create(SyRouterToCalendarStub.class).isAppFirst())){
            NoLoginDialog.show(hostActivity);
			PrefsStore.putBoolean(appContext,NO_LOGIN_DIALOG_KEY,true);
    	}

    }

    /**
     * 周日历标题
     */
    @SuppressLint("ResourceAsColor")
    private void initWeekTitles() {
		try {
			// 周标题设置
			weekTitleLayout = (LinearLayout) rootView
					.findViewById(R.id.linearWeekTitleContent);
			// Writes two static fields shared by all calendar views. Sunday mode gives
			// weekStartIndex 0, Monday mode gives 1.
			boolean weekSundayMode = ExplainController.getInstance()
					.isWeekAscending();

			CalendarDateUtil.weekAscending = weekSundayMode;
			CalendarView.weekStartIndex = weekSundayMode ? 0 : 1;

			int nCount = weekTitleLayout.getChildCount();
			String[] weekArray = getResources().getStringArray(
					R.array.week_name);
			String[] weekAscArray = getResources().getStringArray(
					R.array.week_name_asc);
			// Every title is first reset to black, then two are colored red_b. In Sunday-first
			// order those are children 0 and 6; in Monday-first order they are 5 and 6. Both
			// string arrays need at least as many entries as the layout has children.
			for (int i = 0; i < nCount; i++) {
				TextView weekTextView = (TextView) weekTitleLayout
						.getChildAt(i);
				SkinManager.getInstance().setTextColor(weekTextView,R.color.black);
				if (weekSundayMode) {// 周日
					weekTextView.setText(weekArray[i]);
					if (i == 0 || i == 6) {
						// 显示周末的字体颜色
						SkinManager.getInstance().setTextColor(weekTextView,
								R.color.red_b);
					}
				} else {// 周一
					weekTextView.setText(weekAscArray[i]);
					if (i == 5 || i == 6) {// 显示周末的字体颜色
						SkinManager.getInstance().setTextColor(weekTextView,
								R.color.red_b);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 日历数据
     */
    private void initCalendarDates() {
        // Fixes the base month that anchors page numbering. baseIndex is its month index and also
        // the page the pager opens on. showDatePicker uses this same calendar as its minimum date.
        baseCalendar = Calendar.getInstance();
		baseCalendar.set(Calendar.YEAR, 1970);
        baseCalendar.set(Calendar.MONTH, 0);
        baseCalendar.set(Calendar.DATE, 1);
        baseIndex = DateFormatter.getMonthIndex(baseCalendar);
        currentIndex = baseIndex;

        selectedCalendar = Calendar.getInstance();

		refreshPotentialPregnancy();

		// Registers with CalendarController and ErrorReporter; onDestroy removes both
		// registrations.
		CalendarController.getInstance().addListener(this);
		ErrorReporter.getInstance().addObserver(this);
		SymptomDescRepository.getInstance().loadSympDescs();
		// 加载农历数据
		LunarCalendarManager.getInstance().loadFestivals();
    }

	/**
	 * A potential pregnancy counts only when the cycle manager returns a time other than -1 and
	 * the pregnancy manager confirms that time. Errors are caught, and the previous values stay
	 * unchanged.
	 */
	private void refreshPotentialPregnancy() {
		try {
			CycleManager cycleManager = CalendarController
					.getInstance().getCycleManager();
			PregnancyManager pregnancyManager = CalendarController
					.getInstance().getPregnancyManager();
			potentialPregnancyTime = cycleManager.getPotentialPregnancyTime();
			potentialPregnancy = (potentialPregnancyTime != -1L && pregnancyManager
					.isPregnancyPossible(potentialPregnancyTime));
			Logger.info(TAG, "--->initShowPregnancy  mPotentialPregnancy:"
					+ potentialPregnancy);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 初始化top视图
     */
    private void initTopViews() {
		// These views are looked up in the host activity, not the fragment root, so they must
		// exist in the activity's layout.
		dayTextView = (TextView) hostActivity.findViewById(R.id.calendar_day_tv);
		todayButton = (ImageView) hostActivity.findViewById(R.id.calendar_today_ib);
        avatarView = (RoundedImageView) hostActivity.findViewById(R.id.iv_home_avatar);
		nowTimeText = (TextView) hostActivity.findViewById(R.id.calendar_nowtime_tv);
		todayButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);

    }

	private LinearLayout weekTitleLayout;

    /**
     * 日历面版滚动组件
     */
    private void initPanelScroller() {
        // Can run more than once, because onPageSelected calls it again for an uncached month.
        // Each call sets a fresh scroll listener, while initPanel keeps the first PanelHelper.
        panelScroller = (CalendarPanelScrollerView) rootView
                .findViewById(R.id.calendarPanelView);

        scrollView = (CalendarScrollView) rootView
                .findViewById(R.id.scrollView);
        panelScroller.setScrollView(scrollView);

        // 回调处理
        panelScroller
                .setScrollListener(new CalendarPanelScrollerView.PanelScrollListener() {
					@Override
					public void onScrollPosition(int nPosition) {
						// Forwards every panel scroll position to the content scroller so the
						// month grid follows the panel.
						if (contentScroller != null) {
							contentScroller.setPosition(nPosition);
						}
					}

					@Override
					public void onScrollFinish(boolean bExpanded) {
						panelExpanded = bExpanded;
						if (contentScroller != null) {
							contentScroller.setScrolling(bExpanded);
						}
						// After 250 ms the today button is refreshed and, if a tap chose a day on
						// another month, the pager switches to targetPosition with animation.
						getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								updateTodayButton();
								Logger.debug(TAG,"=== onScrollFinish ===");
								switchToClickedPage(true, false, false);
							}
						}, 250);


					}
				});
        initPanel(rootView);
    }

    private boolean panelExpanded; // 面板是否展开
    private boolean scrolling;

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * 初始化面板
     *
     * @param panels
     */
    private void initPanel(View panels) {
        // The null check makes panel creation one-time; its toggle flips the same expanded state
        // as togglePanel and its today click rebuilds the pager like the today button.
        if (panelManager == null) {
            panelManager = new PanelHelper(hostActivity, panels);
            panelManager.setListener(new PanelListener() {

                @Override
                public void onPanelToggle() {
                    // 切换面版
                    if (panelScroller != null) {
                        if (panelScroller.isExpanded()) {
                            panelScroller.setExpanded(false);
                        } else {
                            panelScroller.setExpanded(true);
                        }
                    }

                }

                @Override
                public void onTodayClick() {
					com.velnenex.framework.statistics.StatisticsAgent.track(appContext,"");
					resetToToday();
                }

            });
        }
    }

    // 日历内容部份
    private void initCalendarPager() {
        // Rebuilds the pager from scratch, and resetToToday and switchToClickedPage rely on that.
        // It selects today, returns to baseIndex, clears the month cache and creates three fresh
        // calendar views. Any exception is caught and printed, so the screen may stay partly
        // built.
        try {
            selectedCalendar = Calendar.getInstance();
            currentIndex = baseIndex;

            contentScroller = (CalendarContentScrollerView) rootView.findViewById(R.id.calendarView);
            contentScroller.setOrientation(LinearLayout.HORIZONTAL);

            CalendarCacheController.getInstance().getCache().clear();

            viewPager = (ViewPager) rootView.findViewById(R.id.viewpagerCalendar);
            // With an offscreen limit of 1, the current page and one neighbor on each side stay
            // alive, one for each of the three views.
            viewPager.setOffscreenPageLimit(1);

            this.calendarViews = this.calendarViewFactory.createViews(CalendarFragment.this, 3, new CalendarView.OnViewEventListener() {

                @Override
                public void onItemClick(int viewIndex, DateModel calendarModel, CalendarModel row) {

                }

                @Override
                public void onHeightMeasured(float measureHeight) {

                }

                /**
                 * 更新日期文字
                 */
                @Override
                public void onDateTextUpdate(CalendarModel row, MenstrualModel today) {

                    try {
                        nowTimeText.setText(CalendarTextFormatter.getInstance().formatTime(row.calendar));
                        dayTextView.setText(CalendarTextFormatter.getInstance().formatDay(row,today));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRowSelected(int row, DateModel selectedModel, CalendarModel currentRow) {
                    if(currentRow != null){
                        currentRow.mRow = row;
                        DateModel cal = currentRow.getCustomDate() ;
                        selectedCalendar = CalendarDateUtil.getCalendar(cal.getYear(), cal.getMonth(), cal.getDay());
                        handleClickItem(currentIndex, currentRow , false, true);
                    }else{
                        selectedCalendar = CalendarDateUtil.getCalendar(selectedModel.getYear(), selectedModel.getMonth(), selectedModel.getDay());
                    }
                    com.velnenex.framework.statistics.StatisticsAgent.track(getActivity(),"");
                }
                @Override
                public void onDateSelected(DateModel selectedModel) {

                }
            });

            itemWidth = this.calendarViews[0].getItemWidth();
            // The cell height is rounded up to a whole pixel count, so itemHeight always holds a
            // whole number. With a cell height of 40 the collapsed limit becomes -(int)(40 +
            // 18.75) = -58.
            itemHeight = (int) Math.ceil(this.calendarViews[0].getItemHeight());
            maxPanelScrollRange = -(int)(itemHeight + 15f + 3.75f);


            // ViewPager分页适配器
            CalendarPagerAdapter pagerAdapter = new CalendarPagerAdapter(CalendarFragment.this, ADAPTER_ID, this.calendarViews);
            viewPager.setAdapter(pagerAdapter);
            pageChangeListener = new CalendarPageListener(CalendarFragment.this, pagerAdapter, currentIndex);
            viewPager.setOnPageChangeListener(pageChangeListener);
            viewPager.setCurrentItem(currentIndex);

            // 调整日历整体高度
            RelativeLayout.LayoutParams layoutLp = (RelativeLayout.LayoutParams) contentScroller.getLayoutParams();
            // The grid height is 90 plus six rows of cells; with a cell height of 40 that gives
            // 330.
            layoutLp.height = Math.round(Math.round(90f) + itemHeight * 6 + 0);
            contentScroller.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 分页切换监听回调，处理切换之后的数据
     * @param pageIndex
     * @param bHandle
     * @param bScrollToRange
     */
    public void onPageSelected(int pageIndex,boolean bHandle,boolean bScrollToRange) {
        // Stores the page and both flags first, because the rest of the method and its delayed
        // runnable read the fields, not the parameters.
        this.currentIndex = pageIndex;
        this.handlePageSelected = bHandle;
        this.scrollToRange = bScrollToRange;
        Logger.info(TAG, "-->handlePageSelected INDEX:" + currentIndex + "-->bScrollToRange:" + scrollToRange
                + "-->mMinCalendarPanelScrollRange:"+minPanelScrollRange+"-->mMaxCalendarPanelScrollRange:"
                +maxPanelScrollRange+"-->bHandlePageSelected:"+handlePageSelected);

        CalendarCacheModel cache = CalendarCacheController.getInstance().getCacheModel(currentIndex);
        // An uncached month other than baseIndex only rebuilds the panel scroller and reveals the
        // scroll view, then stops. For baseIndex, a default six-row cache stands in.
        if (cache == null) {
            if (getCurrentIndex() != baseIndex) {
                Logger.info(TAG, "-->handlePageSelected cache null mCurrentMonthIndex:" + currentIndex);
                initPanelScroller();
                initScrollView();
                return;
            } else {
                cache = new CalendarCacheModel();
                cache.linecount = 6;
                cache.position = baseIndex;
            }
        }
        // This branch applies the page at once when the caller asked not to handle the page and
        // the first page is already done. Otherwise the second branch applies the scroll range
        // after 350 ms.
        if (!handlePageSelected && initialPageHandled) {

            handlePageSelected = true;

            // 重新设置日历滚动面板滚动范围
            if (!scrollToRange) {
                updatePanelScrollRange(cache);
                panelScroller.setScrollRange(minPanelScrollRange, maxPanelScrollRange, scrollToRange);
            }
            scrollToRange = true;
            // Row entry 10 is read only when the list has more than 10 entries; the clone keeps
            // the callee from changing the cached calendar.
            if (cache.list.size() > 10) {
                onCalendarChanged((Calendar) cache.list.get(10).calendar.clone());
            }
            // The selected date is looked up in the new month's rows; when findModel finds
            // nothing, handleClickItem only reveals the scroll view.
            handleClickItem(pageIndex, CalendarController
                    .getInstance().findModel(selectedCalendar, cache.list), false, false);
        }
        else {

            updatePanelScrollRange(cache);
            getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!initialPageHandled) {
								initialPageHandled = true;
								scrollToRange = true;
							}
							panelScroller.setScrollRange(minPanelScrollRange,maxPanelScrollRange, scrollToRange);
							if (scrollView != null) {
								scrollView.scrollTo(0, 0);
							}
							if (scrollToRange) {
								contentScroller.setScrolling(false);
							}
						}
					}, 350);

            // scrollToRange is set true here, before the 350 ms runnable reads it, so the delayed
            // range update snaps the panel unless another call changes the flag first.
            scrollToRange = true;
            if (cache.list.size() > 10) {
                onCalendarChanged((Calendar) cache.list.get(10).calendar.clone());
            }
            handleClickItem(pageIndex, CalendarController.getInstance().findModel(selectedCalendar, cache.list), false, false);
        }

    }

    private float itemHeight; // 每个单元格的高度

    /**
     * The collapsed limit covers every row plus 15 per row and 3.75. With a cell height of 40: 6
     * rows gives -ceil(333.75) = -334, 4 rows gives -224, and any other count is treated as 5
     * rows, giving -279.
     */
    private void updatePanelScrollRange(CalendarCacheModel cache) {
        if (cache.linecount == 6) {
            minPanelScrollRange = -(int) Math.ceil(90 + itemHeight * 6 + 3.75f);
        } else if (cache.linecount == 4) {
            minPanelScrollRange = -(int) Math.ceil(60 + itemHeight * 4 + 3.75f);
        } else {// 5行
            minPanelScrollRange = -(int) Math.ceil(75 + itemHeight * 5 + 3.75f);
        }
    }

    // 点击事件选定的页
    private int targetPosition;

    /**
     * 点击日期，更新选择日期，且同步处理文字状态
     * @param position
     * @param model
     * @param isScrollPanel
     * @param bScrollToRange
     */
	 public void handleClickItem(int position, CalendarModel model,boolean isScrollPanel, boolean bScrollToRange) {
		 // A null model, or one with status -1, only triggers the one-time reveal of the scroll
		 // view and leaves the selection unchanged.
		 if(model == null){
			 Logger.debug(TAG,"==== start init ScrollView ==== ");
			 initScrollView();
		 }else if (model.status == -1) {
			 Logger.debug(TAG,"==== start init ScrollView ==== ");
			 initScrollView();
		 } else {
			 selectedCalendar = (Calendar) model.calendar.clone();
			 this.targetPosition = position;
			 int row = model.mRow; // 第几行
			 // Offset of the tapped row: for row 2 with cells of height 40 this is 2*40 + 30 =
			 // 110, which scrolls the grid up to that row.
			 int nTopMove = (int) (row * itemHeight + (int) (row * 15f));

			 Logger.info(TAG, "-->handleClickItem row:" + row + "-->nTopMove:"
					 + nTopMove + "-->calendarClicked:"
					 + selectedCalendar.getTime().toLocaleString()
					 + "->isScrollPanel:" + isScrollPanel);

			 // 内容面版滚动
			 contentScroller.moveTo(nTopMove, 0);

			 // 重新更新下界面
			 updateTodayButton();

			 if (panelManager != null) {
				 panelManager.onDateSelected(model);
				 // Picking a future date collapses an expanded panel.
				 if (panelManager.isFutureDate() && panelScroller != null
						 && panelScroller.isExpanded()) {
					 panelScroller.setExpanded(false);
				 }
				 // If the panels can't be shown, StateEvent(12) is posted. syncTriggered, set by a
				 // sync result, is passed to one showPanels call and then cleared.
				 if (!panelManager.showPanels(model, bScrollToRange, syncTriggered)) {
					 EventBus.getDefault().post(new StateEvent(12));
				 }
				 syncTriggered = false;
			 }

			 Logger.debug(TAG,"==== start init ScrollView ==== ");
			 initScrollView();

			 // Only callers that move the panel get the delayed range update (350 ms) and a later
			 // today-button refresh (500 ms).
			 if (isScrollPanel) {
				 getHandler().postDelayed(new Runnable() {
					 @Override
					 public void run() {
						 panelScroller.setScrollRange(minPanelScrollRange,maxPanelScrollRange, scrollToRange);
						 scrollView.scrollTo(0, 0);
						 if (scrollToRange) {
							 contentScroller.setScrolling(false);
						 }
					 }
				 }, 350);
				 scrollToRange = true;
				 getHandler().postDelayed(new Runnable() {
					 @Override
					 public void run() {
						 updateTodayButton();
					 }
				 }, 500);
			 }
		 }
	 }

    private Calendar baseCalendar;

    /**
     * 切换到点击页面中
     * @param calendarScroll
     * @param bScrollToRange
     * @param bHandlePageSelected
     */
    private void switchToClickedPage(final boolean calendarScroll, final boolean bScrollToRange,
                                     final boolean bHandlePageSelected) {
        // initCalendarPager resets selectedCalendar and currentIndex to today's values, so the
        // target and selection are captured first. They are restored 100 ms later, right before
        // the pager moves to the target page.
        if (currentIndex != targetPosition) {
			Logger.info(TAG,"switchToClickedPage..............................................................................");
            this.scrollToRange = bScrollToRange;
            this.handlePageSelected = bHandlePageSelected;
            final Calendar selected = selectedCalendar;
            final int target = targetPosition;
            // 先刷新数据，再通过handler切换页面
            initCalendarPager();
            getHandler().postDelayed(new Runnable() {
                                         @Override
                                         public void run() {
                                             CalendarFragment.this.scrollToRange = bScrollToRange;
                                             CalendarFragment.this.handlePageSelected = bHandlePageSelected;
                                             CalendarFragment.this.selectedCalendar = selected;
                                             CalendarFragment.this.targetPosition = target;
                                             viewPager.setCurrentItem(targetPosition, calendarScroll);
                                         }
                                     }
                    , 100);
        }
    }

    /**
     * 回到今天
     */
    private void resetToToday() {
        // Rebuilding the pager reselects today on page baseIndex. It is skipped until
        // initCalendarDates has set selectedCalendar.
        if (selectedCalendar != null) {
            initCalendarPager();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The today button rebuilds the pager on today; the avatar opens settings through the
            // router stub. Both record a tracking event first.
            int vid = v.getId();
            if (vid == R.id.calendar_today_ib) {
                com.velnenex.framework.statistics.StatisticsAgent.track(appContext,"");
                resetToToday();
            } else if(vid == R.id.iv_home_avatar){
                        com.velnenex.framework.statistics.StatisticsAgent.track(appContext,"");
                        ProtocolInterpreter.getDefault().create(SyRouterToCalendarStub.class).jumpToSetting();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void doNothing() {

    }


	@Override
	public void onDestroy() {
        // Undoes every registration from setup and drops pending handler callbacks so delayed
        // runnables do not touch torn-down views. needsScrollInit is reset for the next creation.
        // super.onDestroy runs even if a step throws.
        try {
            CalendarCacheController.getInstance().getCache().clear();
            CalendarController.getInstance().removeListener(this);
			ErrorReporter.getInstance().removeObserver(this);
			EventBus.getDefault().unregister(this);
			mLactationControllerLazy.get().release();
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
			needsScrollInit = true;
			
			if(panelManager != null){
				panelManager.recycle();
			}

        } catch (Exception e) {
            e.printStackTrace();
        }
		super.onDestroy();
	}


	public void onPlaceholder() {

	}

    private View findViewByIdName(String idName, LinearLayout parent) {
        return parent.findViewById(getResources().getIdentifier(idName, "",
                "com.velnenex.sy"));
    }

	/**
	 * 显示年月选择
	 */
    private void showDatePicker() {
        // The upper bound is the last day of the year set here; the lower bound is baseCalendar.
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.set(Calendar.YEAR, 2050);
        maxCalendar.set(Calendar.MONTH, 11);
        maxCalendar.set(Calendar.DATE, 31);
        YearMonthPickerBuilder pickFragment = new YearMonthPickerBuilder();
        pickFragment.setActivity(hostActivity)
                .setTitle("选择要跳转的年月")
                .setMinDate(baseCalendar).setMaxDate(maxCalendar).setSelectedDate(selectedCalendar)
                .setType(0).setShowDay(false)
                .setListener(new YearMonthPickerDialog.OnPickListener() {
                    @Override
                    public void onSelectedResult(boolean bSelected,
                            Calendar datePicked) {
                        if (bSelected) {
                            // Keeps the old day of month, clamped to the picked month's length;
                            // for example, day 31 moved into a 28-day month becomes 28. The picked
                            // Calendar object itself becomes selectedCalendar.
                            Calendar temp = (Calendar) selectedCalendar.clone();
                            int nFromDay = temp.get(Calendar.DAY_OF_MONTH);
                            int nToDay = datePicked
                                    .getActualMaximum(Calendar.DAY_OF_MONTH);

                            selectedCalendar = datePicked;
                            if (nFromDay > nToDay) {
                                selectedCalendar.set(Calendar.DAY_OF_MONTH,nToDay);
                            } else {
                                selectedCalendar.set(Calendar.DAY_OF_MONTH,temp.get(Calendar.DAY_OF_MONTH));
                            }

                            // The target page is the number of whole months between baseCalendar
                            // and the picked date. The switch then runs without animation.
                            targetPosition = DateFormatter
                                    .getPeriod(baseCalendar, datePicked,
                                            PeriodType.months()).getMonths();
                            switchToClickedPage(false, true, true);

                        }
                    }

                    @Override
					public void onScrollFinish(Calendar c) {

					}
                }).build().show();
    }

	private void initScrollView() {
		// Runs once per creation: it flips the gate, refreshes the adapter, hides the loading view
		// and makes both scrollers visible.
		if (needsScrollInit) {
			needsScrollInit = !needsScrollInit;
			refreshAdapter();
			loadingView.hide();
			contentScroller.setVisibility(View.VISIBLE);
			panelScroller.setVisibility(View.VISIBLE);
			Logger.debug(TAG, "==== end init ScrollView ==== ");
		}
	}

	/**
	 * Asks the page listener to refresh, then posts CommandEvent(4); any failure is caught and
	 * printed.
	 */
	private void refreshAdapter(){
		//主动调用，刷新adapter
		try {
			if(pageChangeListener != null){
				pageChangeListener.refresh();
			}

			EventBus.getDefault().post(new CommandEvent(4));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean syncTriggered;


	public void onEventMainThread(CalendarSyncManager.SyncResultEvent eventStatus) {
		// Every sync result arms syncTriggered for the next handleClickItem. A true result also
		// dispatches -408 and reloads calendar data. Id -408001 is always dispatched through the
		// same ErrorReporter the fragment observes.
		try {
			syncTriggered = true;
			if((Boolean) eventStatus.result){
				ErrorReporter.getInstance().dispatch(-408, "");
				CalendarController.getInstance().notifyDataChanged(true);
			}

			ErrorReporter.getInstance().dispatch(-408001, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Static, so it is shared by all instances, and each initCalendarDates call writes it again.
     */
    public static int baseIndex;
    public static String NO_LOGIN_DIALOG_KEY = "KEY_HAS_SHOW_NOLOGIN_DIALOG";



}
