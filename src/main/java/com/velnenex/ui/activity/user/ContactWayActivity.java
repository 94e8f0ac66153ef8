/*
 * Lets the user view and edit a postal address (receiver name, detail, zipcode, phone and a
 * province/city/area region) kept in UserPrefs. onCreate fills the fields from preferences, then
 * asks AddressController to load the address and fills them again when its callback completes.
 * Saving checks the fields in a fixed order and sends them through AddressController.saveAddress.
 * Only on success does it write the values back to UserPrefs, optionally push a JSON copy to the
 * top web view, and finish. Leaving with values that differ from the stored ones opens a confirm
 * dialog first.
 */
package com.velnenex.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenex.account.R;
import com.velnenex.account.login.RegionManager;
import com.velnenex.account.prefs.UserPrefs;
import com.velnenex.app.common.util.ActivityLauncher;
import com.velnenex.app.common.util.StringUtils;
import com.velnenex.framework.ui.listener.ActivityListener;
import com.velnenex.framework.ui.util.IntentUtil;
import com.velnenex.framework.ui.util.ToastUtil;
import com.velnenex.framework.ui.common.ActionCallback;
import com.velnenex.framework.ui.protocol.ProtocolUIManager;
import com.velnenex.framework.ui.webview.MyJSBridgeUtil;
import com.velnenex.framework.ui.webview.WebViewEvent;
import com.velnenex.framework.ui.widgets.dialog.ConfirmDialog;
import com.velnenex.framework.ui.widgets.dialog.LoadingDialog;
import com.velnenex.framework.skin.SkinManager;
import com.velnenex.period.base.activity.MenstrualBaseActivity;
import com.velnenex.sdk.core.Logger;
import com.velnenex.sdk.core.NetworkInfo;
import com.velnenex.sdk.core.StringUtil;
import com.velnenex.ui.widget.picker.RegionPickerDialog;
import com.velnenex.ui.activity.user.controller.AddressController;
import com.velnenex.ui.activity.user.login.controller.DialogCancelListener;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 我的地址
 */
@SuppressLint("ResourceAsColor")
public class ContactWayActivity extends MenstrualBaseActivity {
	private static final String TAG = "ContactWayActivity";
	/**
	 * Static so enterActivity can hand it over before the instance exists. A later call overwrites
	 * it, and onDestroy notifies it and then clears it.
	 */
	private static ActivityListener activityListener;

	/**
	 * Set from the launch intent; decides whether back and save also notify the web layer.
	 */
	private boolean fromWebView;
	private Button saveButton;

	private EditText nameEdit, detailEdit, zipcodeEdit, phoneEdit;
	/**
	 * Current region selection. It starts from UserPrefs and is replaced by the picker only when
	 * the user confirms a choice.
	 */
	private int provinceId, cityId, areaId; // 省id，地级市id，区id
	/**
	 * Concatenated names of the stored region ids, set in loadSavedAddress; isAddressUnchanged
	 * compares the region label against it to tell whether the region was edited.
	 */
	private String regionSummary = ""; // 行政区浓缩字符串
	private RelativeLayout regionLayout;
	private TextView regionText;
	private ConfirmDialog unsaveDialog;
	private UserPrefs userAccount;
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an activity,
	 * such as a notification.
	 */
	public static Intent getNotifyIntent(Context context) {
		Intent notificationIntent = new Intent(context, ContactWayActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return notificationIntent;
	}

	/***
	 * dimiss回调接口
	 */
	public static void enterActivity(Context ctx, ActivityListener acti) {
		activityListener = acti;
		ActivityLauncher.start(ctx, ContactWayActivity.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A throwing listener is caught so that the static reference below is still cleared.
		try {
			if (activityListener != null)
				activityListener.onDismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing the static field keeps it from holding the listener after this screen is gone.
		activityListener = null;
	}

	@Override
	public void onBackPressed() {
		// The web event is posted before the unsaved check, so it is sent even if the user then
		// cancels the dialog and stays.
		if(fromWebView){
			EventBus.getDefault().post(new WebViewEvent(14, "user/address", "", ""));
		}
		// When any field differs from the stored address, leaving is deferred to the dialog
		// instead of happening at once.
		if(!isAddressUnchanged()){
			unsaveDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
					
					@Override
					public void onOk() {
						// Calls the superclass directly rather than onBackPressed so the unsaved
						// check and the web event are not run a second time.
						ContactWayActivity.super.onBackPressed();
						unsaveDialog.dismiss();
					}
					
					@Override
					public void onCancle() {
						unsaveDialog.dismiss();
					}
				});
			unsaveDialog.show();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: views must be bound before loadSavedAddress writes into them, and
		// RegionManager must be initialised before ids are turned into names.
		readIntentFlag();
		initViews();
		RegionManager.getInstance().init(getApplicationContext());
		// Shows the stored values at once; if the controller's callback fires later, the fields
		// are filled again, replacing anything typed in between.
		loadSavedAddress();
		AddressController.getInstance().loadAddress(this, new ActionCallback() {

			@Override
			public void onComplete() {
				loadSavedAddress();
			}
		});
	}

	private void readIntentFlag() {
		// 判断启动hybrid页面的参数；
		Intent oIntent = getIntent();
		if (IntentUtil.isFromWebView(oIntent)) {
			fromWebView = true;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_contact_way;
	}
	private void initViews() {
		titleBarCommon.setTitle(R.string.contact_info);
		saveButton = (Button) findViewById(R.id.btnSave);
		nameEdit = (EditText) findViewById(R.id.et_address_target_name);
		detailEdit = (EditText) findViewById(R.id.et_address_detail);
		zipcodeEdit = (EditText) findViewById(R.id.et_address_zipcode);
		phoneEdit = (EditText) findViewById(R.id.et_address_phone_number);
		regionLayout = (RelativeLayout) findViewById(R.id.rl_shengshiqu);
		regionText = (TextView) findViewById(R.id.tv_shengshiqu_content);

		// Created once and reused on every back press; its listener is replaced each time
		// onBackPressed shows it.
		unsaveDialog = new ConfirmDialog(this, R.string.prompt, R.string.promote_address_leave_with_unsave);
		
		bindListeners();

	}

	private void showRegionPicker() {
		// The picker opens on the current ids. With selected true the new ids and names are taken;
		// with selected false the label is rebuilt from the ids kept before the picker opened,
		// undoing any preview shown by onRegionChanged.
		RegionPickerDialog pickerDialog = new RegionPickerDialog(ContactWayActivity.this, provinceId, cityId, areaId) {
			
			@Override
			public void onRegionSelected(boolean selected, int provinceId, int cityId,int areaId, String provinceNames, String cityNames,String areaNames) {
				if(selected){
					Logger.debug(TAG, "-->shengId:" + provinceId + "" + cityId
							+ "" + areaId);
					ContactWayActivity.this.provinceId = provinceId;
					ContactWayActivity.this.cityId = cityId;
					ContactWayActivity.this.areaId = areaId;
					String region = provinceNames + cityNames + areaNames;
					setTextOrPlaceholder(regionText, region);
				}else {
					RegionManager rm = RegionManager.getInstance();
					setTextOrPlaceholder(regionText, rm.getName(ContactWayActivity.this.provinceId)
							+ rm.getName(ContactWayActivity.this.cityId) + rm.getName(ContactWayActivity.this.areaId));
				}
			}
			
			@Override
			public void onRegionChanged(String provinceNames, String cityNames, String areaNames) {
				String region = provinceNames + cityNames + areaNames;
				setTextOrPlaceholder(regionText, region);
			}
		};
		pickerDialog.show();
	}
	
	
	private void bindListeners() {
		regionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegionPicker();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddress();
			}
		});
		// On focus loss each field is passed through setTextOrPlaceholder, which recolours it and
		// blanks the literal text "null".
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					setTextOrPlaceholder(nameEdit, nameEdit.getText()
							.toString());
				}
			}
		});
		
		detailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					setTextOrPlaceholder(detailEdit, detailEdit.getText()
							.toString());
				}
			}
		});
	
		zipcodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					setTextOrPlaceholder(zipcodeEdit, zipcodeEdit.getText()
							.toString());
				}
			}
		});
	
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					setTextOrPlaceholder(phoneEdit, phoneEdit.getText()
							.toString());
				}
			}
		});
		
		// Sends the title bar back button through onBackPressed so it gets the same unsaved-change
		// check as the system back key.
		titleBarCommon.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}

	private void loadSavedAddress() {
		userAccount = UserPrefs.getInstance(getApplicationContext());
		setTextOrPlaceholder(nameEdit, userAccount.getUserAddressReceiver());
		setTextOrPlaceholder(detailEdit, userAccount.getUserAddress());
		setTextOrPlaceholder(zipcodeEdit, userAccount.getUserAddressZipcode());
		setTextOrPlaceholder(phoneEdit, userAccount.getUserCellphone());
		provinceId = userAccount.getUserShengId();
		cityId = userAccount.getUserShiId();
		areaId = userAccount.getUserQuId();
		RegionManager rm = RegionManager.getInstance();
		String sheng = rm.getName(provinceId);
		String shi = rm.getName(cityId);
		String qu = rm.getName(areaId);
		// Example: ids whose names are "A", "B" and "C" give "ABC", the string the region label
		// must equal for the address to count as unchanged.
		regionSummary = sheng + shi + qu; // 保留一份已保存的地理位置为字符串，用于比较
		setTextOrPlaceholder(regionText, regionSummary);
	}

	/**
	 * Empty text or the literal string "null" shows an empty field coloured black_b; any other
	 * text is shown in red_b. Exceptions are swallowed so one failing view does not stop the
	 * others from loading.
	 */
	private void setTextOrPlaceholder(TextView view, String text) {
		try {
			if (TextUtils.isEmpty(text) || text.equals("null")) {
				SkinManager.getInstance().setTextColor(view, R.color.black_b);
				view.setText("");
			} else {
				SkinManager.getInstance().setTextColor(view, R.color.red_b);
				view.setText(text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveAddress() {
		try {
			// Values are read once into finals so the success callback stores exactly what was
			// sent.
			final String name = nameEdit.getText().toString();
			final String detail = detailEdit.getText().toString();
			final String zipcode = zipcodeEdit.getText().toString();
			final String phone = phoneEdit.getText().toString();
			final String region = regionText.getText().toString();

			// Checks stop at the first failure with a toast: network, name, detail, zipcode
			// present, zipcode exactly six characters, phone present, phone format, region.
			if (!NetworkInfo.isNetworkAvailable(this)) {
				ToastUtil.show(
						ContactWayActivity.this,
						"");
				return;
			}
			if (StringUtil.isEmpty(name)) {
				ToastUtil.show(
						ContactWayActivity.this,
						"");
				return;

			}
			if (StringUtil.isEmpty(detail)) {
				ToastUtil.show(
						ContactWayActivity.this,
						" 请输入详细地址哦~");
				return;
			}
			if (StringUtil.isEmpty(zipcode)) {
				ToastUtil.show(ContactWayActivity.this,
						"");
				return;
			}
			// Only the length is checked here, so "12345a" passes.
			if(zipcode.length() != 6){
				ToastUtil.show(ContactWayActivity.this,
						" 请输入正确的收货人邮编哦~");
				return;
			}
			if (StringUtil.isEmpty(phone)) {
				ToastUtil.show(ContactWayActivity.this,
						"");
				return;
			}
			if (!StringUtils.isPhoneNumber(phone)) {
				ToastUtil.show(ContactWayActivity.this,
						"联系方式有误,请输入正确的手机号码.");
				return;
			}
			if (StringUtil.isEmpty(region)) {
				ToastUtil.show(ContactWayActivity.this,
						"");
				return;
			}
			// The existing address id is read fresh from preferences and sent along with the save.
			String aid = UserPrefs.getInstance(getApplicationContext())
					.getUserAddressAid();
			LoadingDialog.show(this, "", new DialogCancelListener());

			Logger.debug(TAG, "shengId:" + provinceId + "" + cityId + ""
					+ areaId);
			UserPrefs.getInstance(getApplicationContext()).setUserAddressSync(
					false);
			AddressController.getInstance().saveAddress(this, aid, name, detail, zipcode, phone,
					provinceId, cityId, areaId, new AddressController.AddressSaveCallback() {

						@Override
						public void onSuccess() {
							ToastUtil.show(ContactWayActivity.this,
									"收货地址保存成功~");
							
							// Preferences are written only after the server accepts the address,
							// so on failure the stored values, and with them the unsaved-change
							// reference, stay as they were.
							userAccount.setUserAddressReceiver(name);
							userAccount.setUserAddress(detail);
							userAccount.setUserAddressZipcode(zipcode);
							userAccount.setUserCellphone(phone);
							userAccount.setUserShengId(provinceId);
							userAccount.setUserShiId(cityId);
							userAccount.setUserQuId(areaId);
							
							LoadingDialog.dismiss(ContactWayActivity.this);
							// Sends the region label, fields and ids to the top web view as JSON
							// built by buildAddressJson.
							if (fromWebView) {
								//通知页面更新地址
								MyJSBridgeUtil.getInstance().dispatchWait(ProtocolUIManager.getInstance().getTopWebView(),
										"user/address",
										buildAddressJson(region, name,
												detail, zipcode, phone,
												provinceId, cityId,
												areaId));
							}

							ContactWayActivity.this.finish();
						}

						@Override
						public void onFail(String msg) {
							// On failure the screen stays open with the loading dialog dismissed,
							// so the user can retry.
							LoadingDialog.dismiss(ContactWayActivity.this);
							if (StringUtil.isEmpty(msg)) {
								msg = "";
							}
							ToastUtil.show(ContactWayActivity.this, msg);

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建收货地址json
	 * 
	 * @param address
	 *            完整地址
	 * @param receiver
	 *            收货人
	 * @param detail
	 *            详细地址
	 * @param zipcode
	 *            邮编
	 * @param phone
	 *            手机号码
	 * @param provinceId
	 *            省id
	 * @param cityId
	 *            地级市id
	 * @param areaId
	 *            区id
	 * @return 地址json，出错时为空串
	 */
	private String buildAddressJson(String address, String receiver,
			String detail, String zipcode, String phone, int provinceId,
			int cityId, int areaId) {
		String addressJson = "";
		try {
			// Key names differ from the parameters: receiver goes under "recipient", zipcode under
			// "postcode", and the three ids are stored as JSON numbers.
			JSONObject addressObj = new JSONObject();
			addressObj.put("address", address);
			addressObj.put("recipient", receiver);
			addressObj.put("phone_number", phone);
			addressObj.put("postcode", zipcode);
			addressObj.put("detail", detail);
			addressObj.put("province", provinceId);
			addressObj.put("city", cityId);
			addressObj.put("area", areaId);
			addressJson = addressObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressJson;
	}
	
	private boolean isAddressUnchanged(){
		// All five must match: the four text fields against UserPrefs and the region label against
		// regionSummary; any one difference means unsaved changes.
		String name = nameEdit.getText().toString();
		String detail = detailEdit.getText().toString();
		String region = regionText.getText().toString();
		String zipcode = zipcodeEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		UserPrefs user = UserPrefs.getInstance(getApplicationContext());

		return StringUtils.isEqual(name, user.getUserAddressReceiver())
				&& StringUtils.isEqual(detail, user.getUserAddress())
				&& StringUtils.isEqual(zipcode, user.getUserAddressZipcode())
				&& StringUtils.isEqual(phone, user.getUserCellphone())
				&& StringUtils.isEqual(region, regionSummary);
	}
}
