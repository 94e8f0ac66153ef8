/*
 * Robolectric tests that drive the calendar's habit and analysis screens and follow the intents
 * they start. Each test seeds data through RecordController (and the menstrual manager), builds
 * activities, and then takes each started intent in order from the application shadow with next(),
 * so every click that starts a page must be matched by exactly one next() call. Background loading
 * is awaited with waitFor, and timed UI with idle, before the tests check texts, stars and
 * visibility.
 */
package com.velnenex.calendar.activity;

import static com.velnenex.calendar.activity.CalendarScreenTest.becomeMotherOfBabyBorn;
import static com.velnenex.calendar.activity.CalendarScreenTest.idle;
import static com.velnenex.calendar.activity.CalendarScreenTest.setUpApp;
import static com.velnenex.account.AccountTestSupport.findText;
import static com.velnenex.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.activity.babasymp.BabySymptomAnalysisActivity;
import com.velnenex.calendar.activity.lifeway.LifeWayAllRecordActivity;
import com.velnenex.calendar.activity.love.LoveAnalysisOneActivity;
import com.velnenex.calendar.callback.HabitAnalysisCallback;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.controller.ManagerRegistry;
import com.velnenex.calendar.controller.RecordController;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.model.LoveModel;
import com.velnenex.calendar.util.DateFormatter;
import com.velnenex.calendar.util.panel.HabitStarCheckBox;
import com.velnenex.framework.ui.views.LinearListView;
import com.velnenex.menstrualcycle.ui.HomeActivity;
import com.velnenex.menstrualcycle.ui.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;


/** The habit pages and the habit score card, the analysis cards and the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisScreenTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so both tests build their records on top of the app state
        // setUpApp prepares.
        setUpApp();
    }

    /**
     * Returns midnight of today shifted by offset days, so day(-2) is the start of the day before
     * yesterday; adding to DAY_OF_YEAR rolls across month and year ends.
     */
    private static Calendar day(int offset) {
        Calendar c = DateFormatter.startOfDay(Calendar.getInstance());
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c;
    }

    /** Breakfast and fruit on the given days back from today, a love on the first. */
    private static void recordHabits(int... offsets) {
        // Only the first offset gets a love, so recordHabits(0, -1, -2) gives three days of
        // breakfast and fruit and one love, today.
        for (int i = 0; i < offsets.length; i++) {
            CalendarRecordModel r = RecordController.getInstance().getRecord(day(offsets[i]));
            r.setmHabitBreakFast(true);
            r.setmHabitFruit(true);
            if (i == 0) {
                // The love's time is passed in seconds, the start of the day's millis divided by
                // 1000.
                r.addLoveModel(new LoveModel(1, day(offsets[i]).getTimeInMillis() / 1000));
            }
            // The fetched record is changed in memory only until it is written back here.
            RecordController.getInstance().updateRecord(r);
        }
    }

    /**
     * Each call consumes one started intent, or returns null when none is pending, so the calls
     * must follow the order of the clicks.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void habitPagesAndScoreCard() throws Exception {
        // A one-element array lets the anonymous callback flip a flag the test then reads.
        final boolean[] recordClicked = {false};
        HabitAnalysisOneActivity.enter(RuntimeEnvironment.getApplication(), new HabitAnalysisCallback() {
            @Override
            public void onFinished(Object obj) {
                recordClicked[0] = true;
            }
        });
        // No habits are recorded yet, so the page built from the intent of enter shows its empty
        // view.
        final HabitAnalysisOneActivity empty = Robolectric.buildActivity(HabitAnalysisOneActivity.class, next()).setup().get();
        waitFor("empty view", () -> empty.findViewById(R.id.ll_no_sleep_record) != null);
        assertEquals(empty.getString(R.string.empty_harbit_tip),
                ((TextView) empty.findViewById(R.id.tv_sleep_no_data)).getText().toString());
        // The empty view's button hands control back through the callback and closes the page.
        empty.findViewById(R.id.bt_sleep_no_data).performClick();
        assertTrue(recordClicked[0]);
        assertTrue(empty.isFinishing());

        recordHabits(0, -1, -2);
        // Built without an intent, so this page has no callback; with three recorded days it lists
        // its habit rows instead.
        final HabitAnalysisOneActivity one = Robolectric.buildActivity(HabitAnalysisOneActivity.class).setup().get();
        final LinearListView list = (LinearListView) one.findViewById(R.id.lv_habit_data_list);
        waitFor("habit list", () -> list.getChildCount() == 5);
        // Breakfast was recorded on all three days, so its row reads 3 times.
        assertTrue(((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("早饭  3次"));
        assertEquals("3", ((TextView) one.findViewById(R.id.tv_habit_score)).getText().toString());
        // a habit row opens its advice page
        list.getChildAt(1).performClick();
        // Row 1 is the fruit row; its click started the advice page, taken here as the next
        // intent.
        HabitAnalysisSuggestActivity suggest = Robolectric.buildActivity(HabitAnalysisSuggestActivity.class, next()).setup().get();
        assertEquals("水果", ((TextView) suggest.findViewById(R.id.tv_suggest_title)).getText().toString());
        assertTrue(((TextView) suggest.findViewById(R.id.top_tv_count)).getText().toString().startsWith("水果当早饭吃"));

        // the habit page's "全部记录" lists the days with the names of the habits done
        findText(one.getWindow().getDecorView(), one.getString(R.string.calendar_all_record_title)).performClick();
        Intent all = next();
        assertEquals(LifeWayAllRecordActivity.class.getName(), all.getComponent().getClassName());
        // This assignment compiles only because LifeWayAllRecordActivity is a
        // HabitAnalysisRecordActivity.
        final HabitAnalysisRecordActivity records = Robolectric.buildActivity(LifeWayAllRecordActivity.class, all).setup().get();
        final LinearListView days = (LinearListView) records.findViewById(R.id.mydata_list_id);
        // One row per recorded day, the three from recordHabits, each ending with the habits done
        // that day.
        waitFor("habit records", () -> days.getChildCount() == 3);
        assertTrue(((TextView) days.getChildAt(0)).getText().toString().endsWith("  早饭、水果"));

        // the score card of the home calendar when a habit of the day is recorded (CommandEvent 3)
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Gives the home page time to load before its panels are tapped.
        idle(3000);
        View panels = home.findViewById(R.id.ll_panel_layout_main);
        // Tapping the panel both records water for today and triggers the score card.
        findText(panels, "喝水").performClick();
        idle(300);
        assertTrue(RecordController.getInstance().getRecord(day(0)).ismHabitDrink());
        View card = home.findViewById(R.id.fl_calendar_score);
        assertEquals(View.VISIBLE, card.getVisibility());
        // today: breakfast, fruit and now water, 20 points each
        assertEquals("喝水", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        // Three habits today (breakfast, fruit, water) light three stars, and the fourth stays
        // off.
        assertTrue(((HabitStarCheckBox) card.findViewById(R.id.chk_habit_star3)).isChecked());
        assertTrue(!((HabitStarCheckBox) card.findViewById(R.id.chk_habit_star4)).isChecked());
        // The card hides by itself once this further wait has passed.
        idle(2500);
        assertEquals(View.INVISIBLE, card.getVisibility());
        // hidden early when the day's panels are shown again, the card still pops in on its next
        // show: its last star is unchecked, then checked again 200 ms later
        findText(panels, "运动").performClick();
        home.findViewById(R.id.calendar_tv_2today).performClick();
        idle(600);
        assertEquals(View.INVISIBLE, card.getVisibility());
        // Poop is the fifth habit of today, so the card shows again with star 5 first unchecked,
        // then checked after the 200 ms delay.
        findText(panels, "便便").performClick();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(!((HabitStarCheckBox) card.findViewById(R.id.chk_habit_star5)).isChecked());
        idle(300);
        assertTrue(((HabitStarCheckBox) card.findViewById(R.id.chk_habit_star5)).isChecked());
    }

    /**
     * Reads the title inside one included card; the card's layout id picks which card is read.
     */
    private static String cardTitle(AnalysisMainActivity page, int card) {
        return ((TextView) page.findViewById(card).findViewById(R.id.tv_card_title)).getText().toString();
    }

    @Test
    public void analysisCardsOpenTheirPages() throws Exception {
        // loves count from the first recorded period on
        CalendarController.getInstance().getMenstrualManager().addPeriod(day(-20), day(-16));
        recordHabits(0, -1);
        // every habit the panel shows when not pregnant, but not 散步, which it hides
        CalendarRecordModel r = RecordController.getInstance().getRecord(day(-3));
        r.setmHabitBreakFast(true);
        r.setmHabitFruit(true);
        r.setmHabitDrink(true);
        r.setmHabitSport(true);
        r.setmHabitPoop(true);
        RecordController.getInstance().updateRecord(r);

        // the Me page's row opens the analysis page
        MyActivity me = Robolectric.buildActivity(MyActivity.class).setup().get();
        me.findViewById(com.velnenex.menstrualcycle.R.id.ll_my_analysis).performClick();
        // The Me row's click started the analysis page, taken from the next intent.
        final AnalysisMainActivity main = Robolectric.buildActivity(AnalysisMainActivity.class, next()).setup().get();
        waitFor("habit card", () -> ((TextView) main.findViewById(R.id.tv_habit_content)).getText().toString()
                .equals("近30天记录 3次 "));
        assertEquals("习惯：记得多喝水", cardTitle(main, R.id.include_id_habit));
        // The habit manager's score is checked directly beside the card text.
        assertEquals(60, ManagerRegistry.getInstance().getHabitManager().getRecordStats(false, 3).get("score"));
        waitFor("love card", () -> ((TextView) main.findViewById(R.id.tvLoveCount)).getText().toString()
                .equals("爱爱次数 1次"));
        // the pregnancy chance computed in the background replaces the cached 0
        waitFor("love score", () -> !((TextView) main.findViewById(R.id.tv_love_dashboard_score)).getText().toString().equals("0"));
        assertEquals("爱爱：怀孕几率极低", cardTitle(main, R.id.include_id_love));
        // the latest cycle's period analysis
        assertTrue(((TextView) main.findViewById(R.id.tv_menstrual_analysis)).getText().toString()
                .endsWith("经期天数：5天\n月经量：--\n痛经：--\n得分：100\n异常项：0项"));
        // not a mother: no baby symptom card
        assertEquals(View.GONE, main.findViewById(R.id.rl_symp_baby_layout).getVisibility());

        main.findViewById(R.id.rl_habit_head_layout).performClick();
        // Only the started intent is checked; the habit page itself is not built here.
        assertEquals(HabitAnalysisOneActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.rl_love_dashboard).performClick();
        Intent love = next();
        assertEquals(LoveAnalysisOneActivity.class.getName(), love.getComponent().getClassName());
        final LoveAnalysisOneActivity lovePage = Robolectric.buildActivity(LoveAnalysisOneActivity.class, love).setup().get();
        waitFor("love page", () -> ((TextView) lovePage.findViewById(R.id.tvLoveCount)).getText().toString()
                .equals("爱爱次数 1次"));
        // going to record from the love page closes the analysis page too
        lovePage.findViewById(R.id.bt_go_record).performClick();
        assertTrue(lovePage.isFinishing());
        assertTrue(main.isFinishing());

        // a running period (started with 大姨妈来了, no end yet) is analysed up to today
        CalendarController.getInstance().getMenstrualManager().addPeriod(day(-1), null);
        AnalysisMainActivity running = Robolectric.buildActivity(AnalysisMainActivity.class).setup().get();
        // The running period started yesterday, so counting up to today gives 2 days.
        assertTrue(((TextView) running.findViewById(R.id.tv_menstrual_analysis)).getText().toString()
                .startsWith("经期分析\n经期开始：提前 11天\n经期天数：2天"));
        // the love card of this page gets no reference link, whatever score it draws
        waitFor("love card", () -> ((TextView) running.findViewById(R.id.tvLoveCount)).getText().toString()
                .equals("爱爱次数 1次"));
        // Checked after the love card has loaded, so the hidden link is not just the state before
        // loading.
        assertEquals(View.GONE, running.findViewById(R.id.include_id_love).findViewById(R.id.tv_card_link).getVisibility());

        // a mother with a baby born 40 days ago: the baby symptom card shows and opens its page
        becomeMotherOfBabyBorn(-40);
        final AnalysisMainActivity mother = Robolectric.buildActivity(AnalysisMainActivity.class).setup().get();
        // The card's score text must finish loading before its visibility and click are checked.
        waitFor("baby card", () -> ((TextView) mother.findViewById(R.id.tv_symp_baby_score)).getText().toString().equals("无"));
        assertEquals(View.VISIBLE, mother.findViewById(R.id.rl_symp_baby_layout).getVisibility());
        mother.findViewById(R.id.rl_symp_baby_layout).performClick();
        Intent baby = next();
        assertEquals(BabySymptomAnalysisActivity.class.getName(), baby.getComponent().getClassName());
        final BabySymptomAnalysisActivity babyPage = Robolectric.buildActivity(BabySymptomAnalysisActivity.class, baby).setup().get();
        // The page has loaded once its content text is no longer empty.
        waitFor("baby page", () -> ((TextView) babyPage.findViewById(R.id.tv_symp_baby_content)).getText().length() > 0);
    }
}
