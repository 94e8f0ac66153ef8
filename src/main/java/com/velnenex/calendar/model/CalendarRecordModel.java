/*
 * Holds one day's record and converts it both ways with JSON: the JSON constructor reads every
 * field with a default for missing keys, and toJSONObject writes them back under the same keys.
 * Numeric fields use -1 or 0 for nothing recorded and the image fields hold JSON array text, which
 * isEmpty relies on when it decides the day has no data. Activities and habits are packed into two
 * ints by setBit; every setter clears or sets one bit and leaves the others.
 */
package com.velnenex.calendar.model;

import android.content.Context;

import com.velnenex.calendar.util.DateHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Everything recorded on one day. Stored and sent as JSON (toJSONObject / the JSON constructor),
 * keyed by the day "yyyyMMdd". The day's activities (getDoingWhat) and habits (getHabit) are bit
 * sets in the order of their setters.
 */
public class CalendarRecordModel {
    private Calendar mCalendar;
    /**
     * -1 marks nothing recorded, matching the JSON default and the isEmpty test.
     */
    private int mMenstrual = -1;
    private DysmenorrheaModel mDysmenorrhea;
    private int mMood = -1;
    private int mOvulationTestPaper = -1;
    private int mLeukorrhea;
    private int mTracePregnancy;
    /**
     * JSON array text; "[]" is the empty value that isEmpty compares against.
     */
    private String mDiaryImgSet = "[]";
    private String mImage = "";
    private String mExtend = "";
    private String mTemperature = "";
    private String mWeight = "";
    private int mBabyMood = -1;
    private int mBabyThing = -1;
    private String mBabyImage = "[]";
    private String mBabyExtend = "";
    private SymptomModel mSymptom;
    private SymptomBabyModel symptomBabyModel;
    /**
     * Never null: the setter and cleanLoveList both replace null with a new list.
     */
    private ArrayList<LoveModel> loveList = new ArrayList<LoveModel>();
    /**
     * Bit i is set by the i-th activity setter, bits 0 to 20.
     */
    private int doingWhat;
    /**
     * Bit i is set by the i-th habit setter, bits 0 to 6.
     */
    private int habit;
    public CalendarRecordModel() {
    }

    /**
     * A null source leaves every field at its default; the calendar is cloned and the love list
     * gets a new list of the same LoveModel objects, while the symptom and dysmenorrhea models are
     * shared with the source.
     */
    public CalendarRecordModel(CalendarRecordModel o) {
        if (o == null) {
            return;
        }
        mCalendar = o.mCalendar == null ? null : (Calendar) o.mCalendar.clone();
        mMenstrual = o.mMenstrual;
        mDysmenorrhea = o.mDysmenorrhea;
        mMood = o.mMood;
        mOvulationTestPaper = o.mOvulationTestPaper;
        mLeukorrhea = o.mLeukorrhea;
        mTracePregnancy = o.mTracePregnancy;
        mDiaryImgSet = o.mDiaryImgSet;
        mImage = o.mImage;
        mExtend = o.mExtend;
        mTemperature = o.mTemperature;
        mWeight = o.mWeight;
        mBabyMood = o.mBabyMood;
        mBabyThing = o.mBabyThing;
        mBabyImage = o.mBabyImage;
        mBabyExtend = o.mBabyExtend;
        mSymptom = o.mSymptom;
        symptomBabyModel = o.symptomBabyModel;
        loveList = new ArrayList<LoveModel>(o.loveList);
        doingWhat = o.doingWhat;
        habit = o.habit;
    }

    /** Reads a record from its JSON form (see toJSONObject). */
    public CalendarRecordModel(Context context, JSONObject json, boolean hasLogin) {
        String date = json.optString("date");
        // A date that does not parse leaves the calendar null, and toJSONObject then writes an
        // empty date.
        try {
            mCalendar = Calendar.getInstance();
            mCalendar.setTime(DateHelper.getInstance().parse("yyyyMMdd", date));
        } catch (ParseException e) {
            mCalendar = null;
        }
        // The -1 defaults mean a missing key reads back as nothing recorded, the same as a new
        // record.
        mMenstrual = json.optInt("menstrual_volume", -1);
        mDysmenorrhea = DysmenorrheaModel.fromJSONObject(json.optJSONObject("dysmenorrhea"));
        mMood = json.optInt("feeling", -1);
        mOvulationTestPaper = json.optInt("luteinizing_hormone_level", -1);
        // Missing leukorrhea, switch, thing and habit keys read as 0, which isEmpty treats as
        // unset.
        mLeukorrhea = json.optInt("leukorrhea");
        mTracePregnancy = json.optInt("switch");
        mDiaryImgSet = json.optString("memo_imgs", "[]");
        mImage = json.optString("daily_photo");
        mExtend = json.optString("memo");
        mTemperature = json.optString("temperature");
        mWeight = json.optString("weight");
        mBabyMood = json.optInt("baby_mood", -1);
        mBabyThing = json.optInt("baby_thing", -1);
        mBabyImage = json.optString("baby_imgs", "[]");
        mBabyExtend = json.optString("baby_memo");
        mSymptom = SymptomModel.fromJSONObject(json.optJSONObject("symptom"));
        symptomBabyModel = SymptomBabyModel.fromJSONObject(json.optJSONObject("baby_symptoms"));
        doingWhat = json.optInt("thing");
        habit = json.optInt("habit");
        // Entries that are not objects are skipped; a missing "loves" key leaves the list empty.
        JSONArray loves = json.optJSONArray("loves");
        if (loves != null) {
            for (int i = 0; i < loves.length(); i++) {
                JSONObject l = loves.optJSONObject(i);
                if (l != null) {
                    loveList.add(new LoveModel(l.optInt("method"), l.optLong("time")));
                }
            }
        }
    }

    /**
     * The keys mirror the JSON constructor, so a record written here and read back keeps its
     * values; dysmenorrhea and the two symptom objects are left out when null.
     */
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("date", mCalendar == null ? "" : DateHelper.getInstance().format("yyyyMMdd", mCalendar));
            o.put("menstrual_volume", mMenstrual);
            if (mDysmenorrhea != null) {
                o.put("dysmenorrhea", mDysmenorrhea.toJSONObject());
            }
            o.put("feeling", mMood);
            o.put("luteinizing_hormone_level", mOvulationTestPaper);
            o.put("leukorrhea", mLeukorrhea);
            o.put("switch", mTracePregnancy);
            o.put("memo_imgs", mDiaryImgSet);
            o.put("daily_photo", mImage);
            o.put("memo", mExtend);
            o.put("temperature", mTemperature);
            o.put("weight", mWeight);
            o.put("baby_mood", mBabyMood);
            o.put("baby_thing", mBabyThing);
            o.put("baby_imgs", mBabyImage);
            o.put("baby_memo", mBabyExtend);
            if (mSymptom != null) {
                o.put("symptom", mSymptom.toJSONObject());
            }
            if (symptomBabyModel != null) {
                o.put("baby_symptoms", symptomBabyModel.toJSONObject());
            }
            o.put("thing", doingWhat);
            o.put("habit", habit);
            JSONArray loves = new JSONArray();
            for (LoveModel l : loveList) {
                JSONObject lo = new JSONObject();
                lo.put("method", l.loveMethod);
                lo.put("time", l.loveTime);
                loves.put(lo);
            }
            o.put("loves", loves);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /** True when nothing is recorded on the day. */
    public boolean isEmpty() {
        return mMenstrual < 0 && mDysmenorrhea == null && mMood < 0 && mOvulationTestPaper < 0
                && mLeukorrhea == 0 && "[]".equals(mDiaryImgSet) && isBlank(mImage) && isBlank(mExtend)
                && isBlank(mTemperature) && isBlank(mWeight) && mBabyMood < 0 && mBabyThing < 0
                && "[]".equals(mBabyImage) && isBlank(mBabyExtend) && (mSymptom == null || mSymptom.isEmpty())
                && symptomBabyModel == null && loveList.isEmpty() && doingWhat == 0 && habit == 0;
    }

    private static boolean isBlank(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A null string is read as "[]", and text that is not a JSON array gives an empty list instead
     * of an error.
     */
    private static List<String> toList(String jsonArray) {
        List<String> list = new ArrayList<String>();
        try {
            JSONArray a = new JSONArray(jsonArray == null ? "[]" : jsonArray);
            for (int i = 0; i < a.length(); i++) {
                list.add(a.optString(i));
            }
        } catch (JSONException e) {
            // not a list
        }
        return list;
    }

    public Calendar getmCalendar() {
        return mCalendar;
    }

    public void setmCalendar(Calendar mCalendar) {
        this.mCalendar = mCalendar;
    }

    public int getmMenstrual() {
        return mMenstrual;
    }

    public void setmMenstrual(int mMenstrual) {
        this.mMenstrual = mMenstrual;
    }

    public DysmenorrheaModel getmDysmenorrhea() {
        return mDysmenorrhea;
    }

    public void setmDysmenorrhea(DysmenorrheaModel mDysmenorrhea) {
        this.mDysmenorrhea = mDysmenorrhea;
    }

    public int getmMood() {
        return mMood;
    }

    public void setmMood(int mMood) {
        this.mMood = mMood;
    }

    public int getmOvulationTestPaper() {
        return mOvulationTestPaper;
    }

    public void setmOvulationTestPaper(int mOvulationTestPaper) {
        this.mOvulationTestPaper = mOvulationTestPaper;
    }

    public int getmLeukorrhea() {
        return mLeukorrhea;
    }

    public void setmLeukorrhea(int mLeukorrhea) {
        this.mLeukorrhea = mLeukorrhea;
    }

    public int getTracePregnancy() {
        return mTracePregnancy;
    }

    public void setTracePregnancy(int tracePregnancy) {
        this.mTracePregnancy = tracePregnancy;
    }

    public String getmDiaryImgSet() {
        return mDiaryImgSet;
    }

    public void setmDiaryImgSet(String mDiaryImgSet) {
        // Null becomes "[]" so isEmpty still recognises an empty image set.
        this.mDiaryImgSet = mDiaryImgSet == null ? "[]" : mDiaryImgSet;
    }

    public List<String> convertDiaryImg2Set() {
        return toList(mDiaryImgSet);
    }

    public String getmImage() {
        return mImage;
    }

    public void setmImage(String mImage) {
        this.mImage = mImage;
    }

    public String getmExtend() {
        return mExtend;
    }

    public void setmExtend(String mExtend) {
        this.mExtend = mExtend;
    }

    public String getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(String mTemperature) {
        this.mTemperature = mTemperature;
    }

    /** Temperature from its whole and decimal parts, e.g. ("36", "5") is "36.5". */
    public void setTemperature(String whole, String decimal) {
        this.mTemperature = whole + "." + decimal;
    }

    public String getmWeight() {
        return mWeight;
    }

    public void setmWeight(String mWeight) {
        this.mWeight = mWeight;
    }

    /** Weight from its whole and decimal parts. */
    public void setWeight(String whole, String decimal) {
        this.mWeight = whole + "." + decimal;
    }

    public int getmBabyMood() {
        return mBabyMood;
    }

    public void setmBabyMood(int mBabyMood) {
        this.mBabyMood = mBabyMood;
    }

    public int getmBabyThing() {
        return mBabyThing;
    }

    public void setmBabyThing(int mBabyThing) {
        this.mBabyThing = mBabyThing;
    }

    public String getmBabyImage() {
        return mBabyImage;
    }

    public void setmBabyImage(String mBabyImage) {
        // Null becomes "[]" for the same reason as the diary image set.
        this.mBabyImage = mBabyImage == null ? "[]" : mBabyImage;
    }

    public List<String> convertBabyDiaryImg2Set() {
        return toList(mBabyImage);
    }

    public String getmBabyExtend() {
        return mBabyExtend;
    }

    public void setmBabyExtend(String mBabyExtend) {
        this.mBabyExtend = mBabyExtend;
    }

    public SymptomModel getmSymptom() {
        return mSymptom;
    }

    public void setmSymptom(SymptomModel mSymptom) {
        this.mSymptom = mSymptom;
    }

    public void cleanSymptom() {
        this.mSymptom = null;
    }

    public SymptomBabyModel getSymptomBabyModel() {
        return symptomBabyModel;
    }

    public void setSymptomBabyModel(SymptomBabyModel symptomBabyModel) {
        this.symptomBabyModel = symptomBabyModel;
    }

    public void cleanSymptomBabyModel() {
        this.symptomBabyModel = null;
    }

    /**
     * The live list, not a copy; adding to it changes this record.
     */
    public ArrayList<LoveModel> getLoveList() {
        return loveList;
    }

    public void setLoveList(ArrayList<LoveModel> loveList) {
        this.loveList = loveList == null ? new ArrayList<LoveModel>() : loveList;
    }

    public void addLoveModel(LoveModel loveModel) {
        loveList.add(loveModel);
    }

    /**
     * A new list is assigned, so a list obtained earlier from getLoveList keeps its entries.
     */
    public void cleanLoveList() {
        loveList = new ArrayList<LoveModel>();
    }

    public boolean hasLoveRecord() {
        return !loveList.isEmpty();
    }

    /** True when any love of the day was protected. */
    public boolean hasSexWithMeasure() {
        // loveMethod 1 is the protected case.
        for (LoveModel l : loveList) {
            if (l.loveMethod == 1) {
                return true;
            }
        }
        return false;
    }

    /** True when any love of the day was unprotected. */
    public boolean ismSexingVitro() {
        // Any method other than 1 counts here, so a day can be both protected and unprotected.
        for (LoveModel l : loveList) {
            if (l.loveMethod != 1) {
                return true;
            }
        }
        return false;
    }

    /** The day's activities as a bit set (bit i = i-th activity setter). */
    public int getDoingWhat() {
        return doingWhat;
    }

    /** The day's habits as a bit set (bit i = i-th habit setter). */
    public int getHabit() {
        return habit;
    }

    /**
     * Sets or clears one bit, e.g. bits 0b0101 with index 1 on gives 0b0111, and with index 0 off
     * gives 0b0100.
     */
    private int setBit(int bits, int index, boolean on) {
        return on ? (bits | (1 << index)) : (bits & ~(1 << index));
    }

    /**
     * Activities occupy bits 0 to 20 of doingWhat in the order of these setters, sport first and
     * breakfast last.
     */
    public void setmSport(boolean on) {
        doingWhat = setBit(doingWhat, 0, on);
    }

    public void setmTaijiao(boolean on) {
        doingWhat = setBit(doingWhat, 1, on);
    }

    public void setmTaidong(boolean on) {
        doingWhat = setBit(doingWhat, 2, on);
    }

    public void setmMeijia(boolean on) {
        doingWhat = setBit(doingWhat, 3, on);
    }

    public void setmMeifa(boolean on) {
        doingWhat = setBit(doingWhat, 4, on);
    }

    public void setmMovie(boolean on) {
        doingWhat = setBit(doingWhat, 5, on);
    }

    public void setmZaoqi(boolean on) {
        doingWhat = setBit(doingWhat, 6, on);
    }

    public void setmXizao(boolean on) {
        doingWhat = setBit(doingWhat, 7, on);
    }

    public void setmMakeup(boolean on) {
        doingWhat = setBit(doingWhat, 8, on);
    }

    public void setmContraception(boolean on) {
        doingWhat = setBit(doingWhat, 9, on);
    }

    public void setmDating(boolean on) {
        doingWhat = setBit(doingWhat, 10, on);
    }

    public void setmShopping(boolean on) {
        doingWhat = setBit(doingWhat, 11, on);
    }

    public void setmSkinCare(boolean on) {
        doingWhat = setBit(doingWhat, 12, on);
    }

    public void setmFAT(boolean on) {
        doingWhat = setBit(doingWhat, 13, on);
    }

    public void setmCa(boolean on) {
        doingWhat = setBit(doingWhat, 14, on);
    }

    public void setmPrenatalDiagnosis(boolean on) {
        doingWhat = setBit(doingWhat, 15, on);
    }

    public void setmBaba(boolean on) {
        doingWhat = setBit(doingWhat, 16, on);
    }

    public void setmExcercise(boolean on) {
        doingWhat = setBit(doingWhat, 17, on);
    }

    public void setmWash(boolean on) {
        doingWhat = setBit(doingWhat, 18, on);
    }

    public void setmStayLate(boolean on) {
        doingWhat = setBit(doingWhat, 19, on);
    }

    /**
     * This is the activity bit 20, separate from the breakfast habit bit 0 below.
     */
    public void setmBreakfast(boolean on) {
        doingWhat = setBit(doingWhat, 20, on);
    }

    /**
     * Habit bits: 0 breakfast, 1 fruit, 2 drink, 3 sport, 4 poop, 5 gaipian, 6 sanbu.
     */
    public boolean ismHabitBreakFast() {
        return (habit & (1 << 0)) != 0;
    }

    public void setmHabitBreakFast(boolean on) {
        habit = setBit(habit, 0, on);
    }

    public boolean ismHabitFruit() {
        return (habit & (1 << 1)) != 0;
    }

    public void setmHabitFruit(boolean on) {
        habit = setBit(habit, 1, on);
    }

    public boolean ismHabitDrink() {
        return (habit & (1 << 2)) != 0;
    }

    public void setmHabitDrink(boolean on) {
        habit = setBit(habit, 2, on);
    }

    public boolean ismHabitSport() {
        return (habit & (1 << 3)) != 0;
    }

    public void setmHabitSport(boolean on) {
        habit = setBit(habit, 3, on);
    }

    public boolean ismHabitPoop() {
        return (habit & (1 << 4)) != 0;
    }

    public void setmHabitPoop(boolean on) {
        habit = setBit(habit, 4, on);
    }

    /**
     * Bit 5 has no matching getter here; it is still seen through getHabit and by isEmpty.
     */
    public void setmHabitGaipian(boolean on) {
        habit = setBit(habit, 5, on);
    }

    public boolean ismHabitSanbu() {
        return (habit & (1 << 6)) != 0;
    }

    /**
     * Bit 6 is skipped by none of the other habits, so sanbu and gaipian never share a bit.
     */
    public void setmHabitSanbu(boolean on) {
        habit = setBit(habit, 6, on);
    }
}
