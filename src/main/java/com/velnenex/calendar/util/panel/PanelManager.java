/*
 * Keeps, in one lazily made instance, a list of PanelBean class names for each calendar mode, plus
 * registeredPanels, which holds each distinct class once. init builds all lists through panels(),
 * which creates fresh beans for every list and registers a name only the first time it appears.
 */
package com.velnenex.calendar.util.panel;

import com.velnenex.calendar.util.panel.model.PanelBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The day panels of the calendar per mode: normal, preparing pregnancy, mother (with the baby
 * panels), and the three pregnancy stages. PanelHelper makes them by class name.
 */
public class PanelManager {

    private static PanelManager instance;

    public List<PanelBean> registeredPanels = new ArrayList<PanelBean>();
    public List<PanelBean> normalModePanels;
    public List<PanelBean> prepareModePanels;
    public List<PanelBean> motherModePanels;
    public List<PanelBean> babyPanels;
    public List<PanelBean> earlyPregnancyPanels;
    public List<PanelBean> middlePregnancyPanels;
    public List<PanelBean> latePregnancyPanels;

    /**
     * Synchronized so two threads can't both create and init an instance.
     */
    public static synchronized PanelManager getInstance() {
        if (instance == null) {
            instance = new PanelManager();
            instance.init();
        }
        return instance;
    }

    /** Registers the panels and the lists of each mode. */
    public void init() {
        // Clearing first lets init be called again without doubling registeredPanels.
        registeredPanels.clear();
        normalModePanels = panels("PeriodView", "LoveView", "HabitView", "SymptomView");
        prepareModePanels = panels("PregnancyPrepareView", "PeriodView", "LoveView", "HabitView", "SymptomView");
        motherModePanels = panels("PeriodView", "LoveView", "HabitView", "SymptomView");
        babyPanels = panels("BabyPoopView");
        earlyPregnancyPanels = panels("PregnancyView", "HabitView", "SymptomView");
        middlePregnancyPanels = panels("PregnancyView", "HabitView", "SymptomView");
        latePregnancyPanels = panels("PregnancyView", "HabitView", "SymptomView");
    }

    private List<PanelBean> panels(String... classNames) {
        List<PanelBean> list = new ArrayList<PanelBean>();
        for (String name : Arrays.asList(classNames)) {
            PanelBean bean = new PanelBean(name);
            list.add(bean);
            boolean known = false;
            for (PanelBean b : registeredPanels) {
                // After init, registeredPanels holds seven names in first-seen order: PeriodView,
                // LoveView, HabitView, SymptomView, PregnancyPrepareView, BabyPoopView,
                // PregnancyView.
                known |= b.className.equals(name);
            }
            if (!known) {
                registeredPanels.add(bean);
            }
        }
        return list;
    }
}
