/*
 * Tracks edits to one calendar day's record. Each setter it overrides adds a leaf to a
 * TraceDataComposite with a field key, the new value and the old value, and then lets the parent
 * store the value. Simple fields are logged with the incoming value and the current getter before
 * super runs. Fields whose value is computed from several flags or parts are read before and after
 * the super call, and the two snapshots are compared. beginTrace and stopTrace turn the recorder
 * on or off and pass the same call on to the dysmenorrhea model. The pregnancy switch is also
 * checked against a per-date value held by the shared TraceDataControl singleton.
 */
package com.velnenex.calendar.db.trace;

import android.content.Context;

import com.google.gson.Gson;
import com.velnenex.calendar.model.CalendarRecordModel;
import com.velnenex.calendar.model.DysmenorrheaModel;
import com.velnenex.calendar.model.LoveModel;
import com.velnenex.calendar.model.LoveUploadModel;
import com.velnenex.calendar.model.SymptomBabyModel;
import com.velnenex.calendar.model.SymptomModel;
import com.velnenex.calendar.util.DateHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordModelTraceData extends CalendarRecordModel implements Traceable {
	
	/**
	 * Change log for this record. It is created in initTrace, so it stays null until a
	 * constructor's super(...) call has returned.
	 */
	TraceDataComposite recorder;
	
	/**
	 * Every constructor must call this right after super(...), because every overridden setter
	 * below calls recorder. The key is the simple class name, "RecordModelTraceData".
	 */
	private void initTrace(){
			recorder = new TraceDataComposite(this);
			recorder.setKey(RecordModelTraceData.class.getSimpleName());
	}
	
	public RecordModelTraceData() {
		super();
		initTrace();
	}
	
	/**
	 * Only this constructor sets the enabled flag explicitly. The other constructors keep whatever
	 * TraceDataComposite starts with.
	 */
	public RecordModelTraceData(boolean traceOn) {
		super();
		initTrace();
		recorder.setEnabled(traceOn);
	}
	
	public RecordModelTraceData(CalendarRecordModel calendarRecordModel) {
		super(calendarRecordModel);
		initTrace();
	}
	
	public RecordModelTraceData(Context context, JSONObject json, boolean hasLogin) {
		super(context, json, hasLogin);
		initTrace();
	}
	
	@Override
	public TraceDataComponent getTraceDataModel() {
		return recorder;
	}
	
	@Override
	public void beginTrace() {
		recorder.setEnabled(true);
		if(getmDysmenorrhea() != null){
			getmDysmenorrhea().beginTrace();
		}
	}

	@Override
	public void stopTrace() {
		recorder.setEnabled(false);
		if(getmDysmenorrhea() != null){
			getmDysmenorrhea().stopTrace();
		}
	}
	
	@Override
	public String getPrimaryKey(){
		
		if(getmCalendar()!=null && getmCalendar().getTimeInMillis() != 0){
		return DateHelper.getInstance().format("yyyyMMdd",getmCalendar());
		}else{
			
			return "";
		}
	}
	@Override
	public void setmMenstrual(int mMenstrual) {
		// Both the logged new and old values are one higher than the stored int. For example,
		// setmMenstrual(2) logs "3", while the parent stores 2.
		recorder.addLeaf("menstrual_volume",(mMenstrual + 1) + "",(getmMenstrual() +1) + "" );
		super.setmMenstrual(mMenstrual);
	}
	
	@Override
	public void setmDysmenorrhea(DysmenorrheaModel mDysmenorrhea) {
		// Two leaves are written: the whole model as JSON and its menalgia level alone. A null
		// model on either side is logged as the empty string, not as "null".
		recorder.addLeaf("dysmenorrhea", mDysmenorrhea != null ? "" + mDysmenorrhea.getJson() : "" , getmDysmenorrhea() != null ? "" + getmDysmenorrhea().getJson() : "");
		recorder.addLeaf("dysmenorrhea_level", mDysmenorrhea != null ? "" + mDysmenorrhea.getMenalgia() : "" , getmDysmenorrhea() != null ? "" + getmDysmenorrhea().getMenalgia() : "");
		super.setmDysmenorrhea(mDysmenorrhea);
	}

	@Override
	public void setmMood(int mMood) {

		// As with menstrual volume, the logged values are the stored mood plus one.
		recorder.addLeaf("feeling", (mMood + 1) + "",(getmMood() + 1) + "");
		super.setmMood(mMood);
	}

	@Override
	public void setmOvulationTestPaper(int mOvulationTestPaper) {
		// The raw value is logged with no offset, unlike mood and volume.
		recorder.addLeaf("luteinizing_hormone_level", mOvulationTestPaper + "",getmOvulationTestPaper() + "");
		super.setmOvulationTestPaper(mOvulationTestPaper);
	}
	
	@Override
	public void setmSport(boolean mSport) {
		String before =  getDoingWhat() + "";
		super.setmSport(mSport);
		recordThing(getDoingWhat() + "",before);
		
	}
	
	/**
	 * Shared by every activity-flag setter, so all of them write to the one "thing" key.
	 */
	private void recordThing(String now,String before){
		recorder.addLeaf("thing", now, before);
	}
	
	@Override
	public void setmTaijiao(boolean mTaijiao) {
		String before =  getDoingWhat() + "";
		super.setmTaijiao(mTaijiao);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmTaidong(boolean mTaidong) {
		String before =  getDoingWhat() + "";
		super.setmTaidong(mTaidong);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmMeijia(boolean mMeijia) {
		String before =  getDoingWhat() + "";
		super.setmMeijia(mMeijia);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmMeifa(boolean mMeifa) {
		String before =  getDoingWhat() + "";
		super.setmMeifa(mMeifa);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmMovie(boolean mMovie) {
		String before =  getDoingWhat() + "";
		super.setmMovie(mMovie);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmZaoqi(boolean mZaoqi) {
		String before =  getDoingWhat() + "";
		super.setmZaoqi(mZaoqi);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmXizao(boolean mXizao) {
		String before =  getDoingWhat() + "";
		super.setmXizao(mXizao);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmMakeup(boolean mMakeup) {
		String before =  getDoingWhat() + "";
		super.setmMakeup(mMakeup);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmContraception(boolean mContraception) {
		String before =  getDoingWhat() + "";
		super.setmContraception(mContraception);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmDating(boolean mDating) {
		String before =  getDoingWhat() + "";
		super.setmDating(mDating);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmShopping(boolean mShopping) {
		String before =  getDoingWhat() + "";
		super.setmShopping(mShopping);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmSkinCare(boolean mSkinCare) {
		String before =  getDoingWhat() + "";
		super.setmSkinCare(mSkinCare);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmFAT(boolean mFAT) {
		String before =  getDoingWhat() + "";
		super.setmFAT(mFAT);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmCa(boolean mCa) {
		String before =  getDoingWhat() + "";
		super.setmCa(mCa);
		recordThing(getDoingWhat() + "",before);
	}
	
	@Override
	public void setmPrenatalDiagnosis(boolean mPrenatalDiagnosis) {
		String before =  getDoingWhat() + "";
		super.setmPrenatalDiagnosis(mPrenatalDiagnosis);
		recordThing(getDoingWhat() + "",before);
	}
	/**
	 * The read must come before super; reading it afterwards would log identical old and new
	 * values.
	 */
	@Override
	public void setmBaba(boolean mBaba) {
		String before =  getDoingWhat() + "";
		super.setmBaba(mBaba);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmExcercise(boolean mExcercise) {
		String before =  getDoingWhat() + "";
		super.setmExcercise(mExcercise);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmWash(boolean mWash) {
		String before =  getDoingWhat() + "";
		super.setmWash(mWash);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmStayLate(boolean mStayLate) {
		String before =  getDoingWhat() + "";
		super.setmStayLate(mStayLate);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmBreakfast(boolean mBreakfast) {
		String before =  getDoingWhat() + "";
		super.setmBreakfast(mBreakfast);
		recordThing(getDoingWhat() + "",before);
	}

	@Override
	public void setmDiaryImgSet(String mDiarySet) {
		String before =  new JSONArray(convertDiaryImg2Set())+"";
     	super.setmDiaryImgSet(mDiarySet);
     	String now = new JSONArray(convertDiaryImg2Set())+"";
		recorder.addLeaf("memo_imgs", now,before);
	}

	@Override
	public void setmImage(String mImage) {

		// The old value is read here, before super replaces it.
		recorder.addLeaf("daily_photo", mImage,getmImage());
		super.setmImage(mImage);
	}

	@Override
	public void setmExtend(String mExtend) {

		recorder.addLeaf("memo", mExtend,getmExtend());
		super.setmExtend(mExtend);
	}
	
	@Override
	public void setmLeukorrhea(int mLeukorrhea) {
		recorder.addLeaf("leukorrhea", mLeukorrhea + "",getmLeukorrhea() + "");
		super.setmLeukorrhea(mLeukorrhea);
	}

	@Override
	public void setmTemperature(String mTemperature) {
		// Uses super.getmTemperature() to read the stored value. Both this setter and
		// setTemperature log under the same "temperature" key.
		recorder.addLeaf("temperature", mTemperature,super.getmTemperature());
		super.setmTemperature(mTemperature);
	}

     @Override
	public void setTemperature(String whole, String decimal) {
    	 String before =  getmTemperature();
		super.setTemperature(whole, decimal);
		String now =  getmTemperature();
		recorder.addLeaf("temperature", now,before);
	}
     
     @Override
     public void setWeight(String whole, String decimal) {
    	 String before =   getmWeight();
     	super.setWeight(whole, decimal);
     	String now =   getmWeight();
     	 recorder.addLeaf("weight", now,before);
     	
     }

	@Override
	public void setmWeight(String mWeight) {
		recorder.addLeaf("weight", mWeight,super.getmWeight());
		super.setmWeight(mWeight);
	}
    
	@Override
	public void setTracePregnancy(int mtracePregnancy) {
		
		int oldValue = TraceDataControl.getInstance().getDateValue(getmCalendar());
		if(mtracePregnancy != oldValue){
			recorder.addLeaf("switch", mtracePregnancy + "",oldValue + "");
			TraceDataControl.getInstance().setDateValue(getmCalendar(),mtracePregnancy);
		}
		super.setTracePregnancy(mtracePregnancy);
	}

	@Override
	public void setmHabitBreakFast(boolean mHabitBreakFast) {
		
		 String before = getHabit() + "";
		super.setmHabitBreakFast(mHabitBreakFast);
		String now = getHabit() + "";
		recorder.addLeaf("habit", now,before);
		
	}
	
	@Override
	public void setmHabitFruit(boolean mHabitFruit) {
		
		
		 String before = getHabit() + "";
		super.setmHabitFruit(mHabitFruit);
		String now = getHabit() + "";
		recorder.addLeaf("habit", now,before);
	}
	
	@Override
	public void setmHabitDrink(boolean mHabitDrink) {
		
		String before = getHabit() + "";
		super.setmHabitDrink(mHabitDrink);
		String now = getHabit() + "";
		recorder.addLeaf("habit", now,before);
	}
	@Override
	public void setmHabitSport(boolean mHabitSport) {
		
		
		 String before = getHabit() + "";
		super.setmHabitSport(mHabitSport);
		String now = getHabit() + "";
		recorder.addLeaf("habit", now,before);
	}
	@Override
	public void setmHabitPoop(boolean mHabitPoop) {
		String before = getHabit() + "";
		super.setmHabitPoop(mHabitPoop);
		String now = getHabit() + "";
		recorder.addLeaf("habit", now,before);
	}
	@Override
	public void setmHabitGaipian(boolean mHabitGaipian) {
		String before = getHabit() + "";
		super.setmHabitGaipian(mHabitGaipian);
		String now = getHabit() + "";
		recorder.addLeaf("habit", now,before);
	}
	@Override
	public void setmHabitSanbu(boolean mHabitSanbu) {
		String before = getHabit() + "";
		super.setmHabitSanbu(mHabitSanbu);
		String now = getHabit() + "";
		recorder.addLeaf("habit", now,before);
	}
	/**
	 * Puts all four baby fields into one JSON object, so an edit to any of them logs the whole
	 * baby record. If a put throws JSONException, the error is printed and the fields added so far
	 * are still returned.
	 */
	private String getBabyRecordAllString(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("baby_mood",getmBabyMood());
			jsonObject.put("baby_thing",getmBabyThing());
			jsonObject.put("baby_imgs", new JSONArray(convertBabyDiaryImg2Set()));
			jsonObject.put("baby_memo", getmBabyExtend());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}
	@Override
	public void setmBabyMood(int mBabyMood) {
		String before = getBabyRecordAllString();

		super.setmBabyMood(mBabyMood);
		String now = getBabyRecordAllString();
		recorder.addLeaf("baby_record",now, before);
	}

	@Override
	public void setmBabyThing(int mBabyThing) {
		String before = getBabyRecordAllString();
		super.setmBabyThing(mBabyThing);
		String now = getBabyRecordAllString();
		recorder.addLeaf("baby_record",now, before);
	}

	@Override
	public void setmBabyImage(String mBabyImage) {
		String before = getBabyRecordAllString();
		super.setmBabyImage(mBabyImage);
		String now = getBabyRecordAllString();
		recorder.addLeaf("baby_record",now, before);
	}

	@Override
	public void setmBabyExtend(String mBabyExtend) {

		String before = getBabyRecordAllString();
		super.setmBabyExtend(mBabyExtend);
		String now = getBabyRecordAllString();
		recorder.addLeaf("baby_record",now, before);

	}

	@Override
	public void setmSymptom(SymptomModel mSymptom) {
		String beforeSymptom = getmSymptom() != null ? getmSymptom().getSymptomPartToDB() : null;
		String beforeTongjing = getmSymptom() != null ? getmSymptom().getIntTongjing()+"" : null;
		String beforeCustom = null;
		String nowSymptom = null;
		String nowTongjing = null;
		String nowCustom = null;
		try {
			beforeCustom = getmSymptom() != null ? new JSONArray(getmSymptom().getSympCustom()).toString() : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.setmSymptom(mSymptom);
		nowSymptom = getmSymptom() != null ? getmSymptom().getSymptomPartToDB() : null;
		nowTongjing = getmSymptom() != null ? getmSymptom().getIntTongjing()+"" : null;
		try {
			if (getmSymptom() != null) {
				nowCustom = new JSONArray(getmSymptom().getSympCustom()).toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		recorder.addLeaf("symptom",nowSymptom,beforeSymptom);
		recorder.addLeaf("new_dysmenorrhea",nowTongjing,beforeTongjing);
		recorder.addLeaf("selfdefine_symptoms",nowCustom,beforeCustom);
	}

	@Override
	public void cleanSymptom() {
		
		String beforeSymptom = getmSymptom() != null ? getmSymptom().getSymptomPartToDB() : null;
		String beforeTongjing = getmSymptom() != null ? getmSymptom().getIntTongjing()+"" : null;
		String beforeCustom = null;
		String nowSymptom = null;
		String nowTongjing = null;
		String nowCustom = null;
		try {
			beforeCustom = getmSymptom() != null ? new JSONArray(getmSymptom().getSympCustom()).toString() : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.cleanSymptom();
		nowSymptom = getmSymptom() != null ? getmSymptom().getSymptomPartToDB() : null;
		nowTongjing = getmSymptom() != null ? getmSymptom().getIntTongjing()+"" : null;
		// keeps the earlier value when the cleaned list cannot be read
		nowCustom = beforeCustom;
		try {
			nowCustom = getmSymptom() != null ? new JSONArray(getmSymptom().getSympCustom()).toString() : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		recorder.addLeaf("symptom",nowSymptom,beforeSymptom);
		recorder.addLeaf("new_dysmenorrhea",nowTongjing,beforeTongjing);
		recorder.addLeaf("selfdefine_symptoms",nowCustom,beforeCustom);
		
	}

	@Override
	public void setSymptomBabyModel(SymptomBabyModel mSymptomBabyModel) {
		
		
		String beforeBaby =  getSymptomBabyModel() != null ? getSymptomBabyModel().getIntBaby()+"" : null;
		String beforeCustom = null;
		try {
			beforeCustom =  getSymptomBabyModel() != null ? new JSONArray(getSymptomBabyModel().getSympCustom()).toString() : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.setSymptomBabyModel(mSymptomBabyModel);
		String nowBaby = getSymptomBabyModel() != null ? getSymptomBabyModel().getIntBaby()+"" : null;
		// keeps the earlier value when the new list cannot be read
		String nowCustom = beforeCustom;
		try {
			nowCustom = getSymptomBabyModel() != null ? new JSONArray(getSymptomBabyModel().getSympCustom()).toString() : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		recorder.addLeaf("baby_symptoms",nowBaby,beforeBaby);
		recorder.addLeaf("selfdefine_symptoms_baby",nowCustom,beforeCustom);
		
	}

	@Override
	public void cleanSymptomBabyModel() {
		String beforeBaby =  getSymptomBabyModel() != null ? getSymptomBabyModel().getIntBaby()+"" : null;
		String beforeCustom = null;
		try {
			beforeCustom =  getSymptomBabyModel() != null ? new JSONArray(getSymptomBabyModel().getSympCustom()).toString() : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.cleanSymptomBabyModel();
		String nowBaby = getSymptomBabyModel() != null ? getSymptomBabyModel().getIntBaby()+"" : null;
		// keeps the earlier value when the cleaned list cannot be read
		String nowCustom = beforeCustom;
		try {
			nowCustom = getSymptomBabyModel() != null ? new JSONArray(getSymptomBabyModel().getSympCustom()).toString() : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		recorder.addLeaf("baby_symptoms",nowBaby,beforeBaby);
		recorder.addLeaf("selfdefine_symptoms_baby",nowCustom,beforeCustom);
	}

	@Override
	public void setLoveList(ArrayList<LoveModel> mLoveList) {

		recordLoveList(mLoveList);
		super.setLoveList(mLoveList);
	}
	
	/**
	 * Each side is turned into LoveUploadModel objects and serialized with Gson, then wrapped in a
	 * JSONArray. Both the current list and the argument are iterated, so neither may be null.
	 * is_made_love compares emptiness alone: going from an empty list to one entry logs ("true",
	 * "false").
	 */
	private void recordLoveList(ArrayList<LoveModel> mLoveList){
		ArrayList<LoveUploadModel> oldLove = new ArrayList<LoveUploadModel>();
		for (LoveModel loveModel : getLoveList()) {
			oldLove.add(new LoveUploadModel(loveModel));
		}
		ArrayList<LoveUploadModel> nowLove = new ArrayList<LoveUploadModel>();
		for (LoveModel loveModel : mLoveList) {
			nowLove.add(new LoveUploadModel(loveModel));
		}
		try {
			recorder.addLeaf("multiple_times_love",new JSONArray(new Gson().toJson(nowLove)).toString(),new JSONArray(new Gson().toJson(oldLove)).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		recorder.addLeaf("is_made_love",mLoveList.size()>0?Boolean.TRUE.toString():Boolean.FALSE.toString(),getLoveList().size()>0?Boolean.TRUE.toString():Boolean.FALSE.toString());
	}

	@Override
	public void addLoveModel(LoveModel mLoveModel) {
		ArrayList<LoveModel> loveList = new ArrayList<LoveModel>();
		loveList.addAll(getLoveList());
		loveList.add(mLoveModel);
		recordLoveList(loveList);
		super.addLoveModel(mLoveModel);
		
	}

	@Override
	public void cleanLoveList() {

		recordLoveList(new ArrayList<LoveModel>());
		super.cleanLoveList();
	}
}
