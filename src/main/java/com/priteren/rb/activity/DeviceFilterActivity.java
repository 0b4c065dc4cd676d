/*
 * Lets the user pick a device name, a device type and a refrigerant type from lists filled by an
 * HTTP service, then returns the non-empty picks as result extras when the toolbar home or confirm
 * item is chosen. onCreate injects the views and runs initViews, which builds the three list
 * adapters, resets the two dropdown tabs, applies the tab index passed in the launching intent,
 * and sends the first request. requestData tags each request with a type code from 1 to 3.
 * onResponse parses the matching model, fills the backing lists devNames, devTypes and rfTypes,
 * and posts a message to the handler, which copies those lists into the adapters. Choosing a name
 * requests that name's types; choosing a type, or typing one while the stored login flag is set,
 * requests a recommended refrigerant and weight, which is offered in a dialog.
 */
package com.priteren.rb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.android.common.util.DialogUtil;
import lib.android.common.util.PrefUtil;
import lib.android.common.util.ToastUtil;
import app.base.common.util.codec.Base64Util;
import lib.android.common.util.inject.ViewId;
import lib.android.common.util.inject.ViewInjector;
import common.base.data.net.volley.RequestHelper;
import common.base.data.net.volley.ResponseCallback;
import lib.base.data.json.JsonParser;
import lib.common.base.utils.StringUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.priteren.core.adapter.android.ListAdapter;
import com.priteren.core.adapter.android.ListAdapterImpl;
import com.priteren.core.adapter.android.ViewHolder;
import com.priteren.core.log.AppLog;
import com.priteren.rb.R;
import com.priteren.rb.activity.base.BaseActivity;
import com.priteren.rb.model.RFNameAndTypeModel;
import com.priteren.rb.model.RefrigerationTypeModel;
import com.priteren.rb.model.RfTypeAndWeightModel;
import com.priteren.rb.widget.DropdownButton;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the tabs and add rows, and as both the success and the
 * error callback for the requests it sends. The progress indicator shown by requestData is hidden
 * in whichever callback runs.
 */
public class DeviceFilterActivity extends BaseActivity implements View.OnClickListener,
                                                                  ResponseCallback, Response.ErrorListener {


    @ViewId(R.id.toolbar)
    private Toolbar        toolbar;
    @ViewId(R.id.tv_title)
    private TextView       tvTitle;
    @ViewId(R.id.rv_name)
    private ListView rvName;
    @ViewId(R.id.rv_type)
    private ListView rvType;
    @ViewId(R.id.rf_type)
    private ListView rfTypeList;
    @ViewId(R.id.rl_choose_rv_name)
    private RelativeLayout rlChooseRvName;
    @ViewId(R.id.rl_choose_rv_type)
    private RelativeLayout rlChooseRvType;
    @ViewId(R.id.rl_choose_rf_type)
    private RelativeLayout rlChooseRfType;
    @ViewId(R.id.db_dev_type)
    private DropdownButton dbDevType;
    @ViewId(R.id.db_rf_type)
    private DropdownButton dbRfType;
    //加载动画
    @ViewId(R.id.aviv_progress)
    private AVLoadingIndicatorView avProgress;
    //添加
    @ViewId(R.id.ll_add_name)
    private LinearLayout llAddName;
    @ViewId(R.id.tv_add_manual_name)
    private TextView tvAddManualName;
    @ViewId(R.id.ll_add_type)
    private LinearLayout llAddType;
    @ViewId(R.id.tv_add_manual_type)
    private TextView tvAddManualType;

    /**
     * Adapters for the name, device-type and refrigerant-type lists. Each tracks one checked
     * position, -1 for none, and its contents are replaced only by the handler from the matching
     * backing list.
     */
    private ListAdapter<String, ViewHolder> devNameAdapter;
    private ListAdapter<String, ViewHolder> devTypeAdapter;
    private ListAdapter<String, ViewHolder> rfTypeAdapter;
    /**
     * Current picks. Names and types come from list clicks or the manual-entry dialogs; the
     * refrigerant weight is set only when the recommendation dialog is confirmed. returnResult
     * sends only the non-empty ones.
     */
    private String selectedDevName;
    private String selectedDevType;
    private String selectedRfType;
    private String selectedRfWeight;
    /**
     * 0 shows the device name and type lists, 1 shows the refrigerant list. The default -1 leaves
     * both tabs and the list visibility as setupDropdowns and the layout left them.
     */
    private int selectedTabIndex = -1;

    @SuppressLint("HandlerLeak")
    private WeakHandler handler = new WeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each case clears the adapter before adding, so the adapter mirrors the whole
                    // backing list instead of accumulating rows.
                    devNameAdapter.clear();
                    devNameAdapter.addAll(devNames);

                    rfTypeAdapter.clear();
                    rfTypeAdapter.addAll(rfTypes);
                    break;
                case 2:
                    devTypeAdapter.clear();
                    devTypeAdapter.addAll(devTypes);
                    break;
                case 3:
                    rfTypeAdapter.clear();
                    rfTypeAdapter.addAll(rfTypes);
                    break;
            }
        }
    };

    /**
     * Backing lists for the adapters. The click handlers index into them with the clicked
     * position, which lines up only because the handler copies each list into its adapter in the
     * same order.
     */
    private List<String> devNames = new ArrayList<>();
    private List<String> devTypes = new ArrayList<>();
    private List<String> rfTypes = new ArrayList<>();

    /**
     * Opens a text input dialog for a device name the list does not offer. The current manual
     * label is used as the prefill unless it still shows the add-manually placeholder, in which
     * case the field starts empty. Unlike a typed type, a typed name sends no request.
     */
    private void showAddNameDialog() {
        String title = StringUtil.getResString(this, R.string.label_input_device_name);
        String addManually = StringUtil.getResString(this, R.string.label_add_manaually);
        String oldName = tvAddManualName.getText().toString();
        if (TextUtils.isEmpty(oldName) || oldName.equals(addManually) ) {
            oldName = "";
        }
        DialogUtil.showInputDialog(this,
                                   R.string.label_tips,
                                   R.string.label_add_manaually,
                                   R.string.menu_sure,
                                   R.string.label_cancel,
                                   1,
                                   7,
                                   InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                                   title,
                                   oldName,
                                   new MaterialDialog.InputCallback() {

                                       @Override public void onInput(MaterialDialog dialog,
                                                                     CharSequence input) {
                                           AppLog.debug("onInput called");
                                           // Empty input keeps the previous name and label.
                                           // Otherwise the entry becomes the selected name and
                                           // replaces the placeholder, so reopening the dialog
                                           // prefills it.
                                           if (TextUtils.isEmpty(input)) return;
                                           selectedDevName = input.toString();
                                           tvAddManualName.setText(selectedDevName);
                                       }
                                   },
                                   new MaterialDialog.ButtonCallback() {
                                       // Both buttons only dismiss the dialog; the value is
                                       // applied in onInput, not here.
                                       @Override public void onNegative(MaterialDialog dialog) {
                                           super.onNegative(dialog);
                                           dialog.dismiss();
                                       }

                                       @Override public void onPositive(MaterialDialog dialog) {
                                           super.onPositive(dialog);
                                           dialog.dismiss();
                                       }
                                   });
    }

    /**
     * Same flow as showAddNameDialog, but for the device type. The prefill is read from the
     * manual-type label, and the accepted value is shown on the device-type dropdown rather than
     * on that label.
     */
    private void showAddTypeDialog() {
        String title = StringUtil.getResString(this, R.string.label_input_device_type);
        String addManually = StringUtil.getResString(this, R.string.label_add_manaually);
        String oldType = tvAddManualType.getText().toString();
        if (TextUtils.isEmpty(oldType) || oldType.equals(addManually)) {
            oldType = "";
        }
        DialogUtil.showInputDialog(this,
                                   R.string.label_tips,
                                   R.string.label_add_manaually,
                                   R.string.menu_sure,
                                   R.string.label_cancel,
                                   1,
                                   7,
                                   InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                                   title,
                                   oldType,
                                   new MaterialDialog.InputCallback() {

                                       @Override public void onInput(MaterialDialog dialog,
                                                                     CharSequence input) {
                                           AppLog.debug("onInput called");
                                           if (TextUtils.isEmpty(input)) return;
                                           selectedDevType = input.toString();
                                           dbDevType.setTextValue(selectedDevType);
                                           // Request 3 is sent only when the stored login flag is
                                           // true and a last login name exists. Otherwise the
                                           // typed type is kept locally and no recommendation is
                                           // looked up.
                                           String userName = PrefUtil.getString(context,
                                                                                "preference_last_loginname",
                                                                                "");
                                           boolean isOnline = PrefUtil.getBoolean(context,
                                                                                  "preference_success_login",
                                                                                  false);
                                           if (isOnline && !TextUtils.isEmpty(userName)) {
                                               //请求接口
                                               requestData(3);
                                           }
                                       }
                                   },
                                   new MaterialDialog.ButtonCallback() {
                                       @Override public void onNegative(MaterialDialog dialog) {
                                           super.onNegative(dialog);
                                           dialog.dismiss();
                                       }

                                       @Override public void onPositive(MaterialDialog dialog) {
                                           super.onPositive(dialog);
                                           dialog.dismiss();
                                       }
                                   });
    }

    /**
     * 请求冷媒数据【type 1、2、3】
     * type: 1：请求冷媒品牌和冷媒类型名读取冷媒数据   2：根据冷媒品牌名称读取冷媒类型名称
     *       3：根据冷媒品牌和冷媒类型名读取冷媒类型和冷媒量
     */
    private void requestData(int type) {
        // Shown before the request is built, and hidden again by onResponse or onErrorResponse,
        // whichever runs for this request.
        avProgress.setVisibility(View.VISIBLE);

        // Each branch first clears the query, so only its own method and sid parameters go into
        // the URL. The type code also travels with the request, and onResponse switches on it to
        // choose the model to parse.
        Uri baseUri = Uri.parse("http://api.example/apiRefrigerantDataAction.do?");
        Uri.Builder uriBuilder = baseUri.buildUpon();

        String enc = "";
        if (1 == type) {
            uriBuilder.clearQuery(); //先清空参数
            uriBuilder.appendQueryParameter("method", "achieveRefrigerantData");
        } else if (2 == type) {
            uriBuilder.clearQuery(); //先清空参数
            uriBuilder.appendQueryParameter("method", "achieveRefrigerationType");
            //若devName为空则不拼装该参数，以请求所有设备类型；否则拼装该参数参加请求
            if (-1 != devNameAdapter.getCheckedPosition()){ //有选择设备则拼装该参数
                // Parameters are sent as one Base64-encoded string in sid. For example, after
                // choosing name A, the text that gets encoded is refrigerationName=A.
                String param = "refrigerationName=" + selectedDevName;
                enc = Base64Util.encode(param);
                uriBuilder.appendQueryParameter("sid", enc);
            }
        } else {
            uriBuilder.clearQuery(); //先清空参数
            //根据冷媒品牌和冷媒品牌类型请求冷媒类型与冷媒量
            uriBuilder.appendQueryParameter("method", "achieveRefrigerationTypeAndWeight");
            // Name and type are both always sent here. With name A and type B, the text
            // refrigerationName=A&refrigerationType=B is encoded into sid.
            String param = "refrigerationName=" + selectedDevName + "&refrigerationType=" + selectedDevType;
            enc = Base64Util.encode(param);
            uriBuilder.appendQueryParameter("sid", enc);
        }

        Log.i(tag, uriBuilder.toString());
        // this is passed both as the success callback and as the Volley error listener.
        RequestHelper.request(uriBuilder.toString(),
                              context,
                              requestQueue, this, this, type,
                              tag);
    }



    /**
     * Builds the result intent from whichever picks are non-empty, so a caller must treat every
     * extra as optional. RESULT_OK is set even when no extra is present, and then the screen
     * finishes.
     */
    private void returnResult() {
        Intent intent = new Intent();

        if (!TextUtils.isEmpty(selectedDevName)) {
            intent.putExtra("mSelectedDevName", selectedDevName);
        }
        if(!TextUtils.isEmpty(selectedDevType)){
            intent.putExtra("mSelectedDevType", selectedDevType);
        }

        if(!TextUtils.isEmpty(selectedRfType)) {
            intent.putExtra("mSelectedRfType", selectedRfType);
        }
        if(!TextUtils.isEmpty(selectedRfWeight)) {
            intent.putExtra("mSelectedRfWeight", selectedRfWeight);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads the starting tab from a selected_index extra that is stored as a String, not an int,
     * and parses it. A missing bundle or key keeps -1, and a non-numeric value makes parseInt
     * throw NumberFormatException. The tab state and list visibility are then applied to match.
     */
    private void readIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            if (bundle.containsKey("selected_index")) {
                selectedTabIndex = Integer.parseInt(bundle.getString("selected_index", "-1"));
            }
        }
        AppLog.debug("mSelectedTabIndex = " + selectedTabIndex);

        updateTabChecked();
        updateTabVisibility();

    }

    /**
     * Checks one dropdown and unchecks the other; if the target is already checked, nothing
     * changes. Any other index, such as -1, leaves both dropdowns as they are.
     */
    private void updateTabChecked() {
        //根据选择索引值设置选项卡是否选中
        if (selectedTabIndex == 0) {
            if (!dbDevType.isChecked()) {
                dbDevType.setChecked(true);
                dbRfType.setChecked(false);
            }
        } else if (1 == selectedTabIndex) {
            if (!dbRfType.isChecked()) {
                dbRfType.setChecked(true);
                dbDevType.setChecked(false);
            }
        }
    }

    /**
     * Index 0 shows the name and type panels and hides the refrigerant panel; 1 does the reverse.
     * GONE removes the hidden panel from layout as well as from view.
     */
    private void updateTabVisibility() {
        if (selectedTabIndex == 0) {
            rlChooseRvName.setVisibility(View.VISIBLE);
            rlChooseRvType.setVisibility(View.VISIBLE);
            rlChooseRfType.setVisibility(View.GONE);

        } else if (1 == selectedTabIndex) {
            rlChooseRvName.setVisibility(View.GONE);
            rlChooseRvType.setVisibility(View.GONE);
            rlChooseRfType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order matters. The adapters must exist before the first response can reach the handler,
     * and the dropdowns are reset to unchecked before readIntent checks the requested tab, so
     * swapping those two calls would clear that tab. Request 1 then loads the name and refrigerant
     * lists.
     */
    private void initViews() {
        setupLists();

        setupDropdowns();

        readIntent();

        requestData(1);

        setupAddListeners();
    }



    /**
     * Both dropdowns start unchecked. onClick turns a tap on either one into a tab switch.
     */
    private void setupDropdowns() {
        dbDevType.setChecked(false);
        String devTypeText = StringUtil.getResString(context, R.string.label_device_type);
        dbDevType.setText(devTypeText);

        dbRfType.setChecked(false);
        String rfTypeText = StringUtil.getResString(context, R.string.label_rf_type);
        dbRfType.setText(rfTypeText);

        dbDevType.setOnClickListener(this);
        dbRfType.setOnClickListener(this);
    }

    private void setupAddListeners() {
        llAddName.setOnClickListener(this);
        llAddType.setOnClickListener(this);
    }

    /**
     * All three adapters use the same row layout and mark the checked row with a dark background,
     * leaving other rows transparent.
     */
    private void setupLists() {
        devNameAdapter = new ListAdapterImpl<String>(context,
                                                     R.layout.item_list_content) {

            @Override protected void convert(ViewHolder viewHolder,
                                            String item, boolean checked) {
                viewHolder.setText(R.id.content, item);
                viewHolder.setBackgroundRes(R.id.rl_root, checked ? R.color.font_black_6 : R.color.trans);
            }
        };
        rvName.setAdapter(devNameAdapter);
        rvName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a name records it and asks the server for that name's device types. The
                // checked type row is cleared because the type list is about to be replaced.
                devNameAdapter.setCheckedPosition(position);
                if (-1 != devNameAdapter.getCheckedPosition()) {
                    //记录选择的名称
                    selectedDevName = devNames.get(devNameAdapter.getCheckedPosition());
                }
                //根据冷媒品牌名请求冷媒类型
                requestData(2);
                //还原之前选择的
                devTypeAdapter.setCheckedPosition(-1);
            }
        });

        //类型列表数据适配
        devTypeAdapter = new ListAdapterImpl<String>(context, R.layout.item_list_content) {

            @Override protected void convert(ViewHolder viewHolder,
                                            String item,
                                            boolean checked) {
                viewHolder.setText(R.id.content, item);
                viewHolder.setBackgroundRes(R.id.rl_root, checked ? R.color.font_black_6 : R.color.trans);
            }
        };
        rvType.setAdapter(devTypeAdapter);
        rvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a type records it, shows it on the device-type dropdown and requests the
                // recommended refrigerant and weight for the current name and type. Unlike the
                // manual dialog, no login check is made here.
                devTypeAdapter.setCheckedPosition(position);
                if (-1 != devTypeAdapter.getCheckedPosition()) {
                    //记录选中的名称
                    selectedDevType = devTypes.get(position);
                }
                dbDevType.setTextValue(selectedDevType);
                //请求冷媒类型名与冷媒量数据
                requestData(3);
            }
        });

        //冷媒类型适配
        rfTypeAdapter = new ListAdapterImpl<String>(context, R.layout.item_list_content) {

            @Override protected void convert(ViewHolder viewHolder,
                                            String item, boolean checked) {
                viewHolder.setText(R.id.content, item);
                viewHolder.setBackgroundRes(R.id.rl_root, checked ? R.color.font_black_6 : R.color.trans);
            }
        };
        rfTypeList.setAdapter(rfTypeAdapter);
        rfTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking from this list sets the refrigerant type and its dropdown label; no
                // request follows.
                rfTypeAdapter.setCheckedPosition(position);
                if (-1 != rfTypeAdapter.getCheckedPosition()) {
                    selectedRfType = rfTypes.get(position);
                }
                dbRfType.setTextValue(selectedRfType);
            }
        });
    }

    /**
     * Only a missing connection and a timeout produce a toast, and both use the timeout message;
     * other error kinds are only logged. NoConnectionError is tested before NetworkError, and
     * ClientError before ServerError, because in Volley the first class of each pair extends the
     * second, so reversing either pair would send it to the parent's branch.
     */
    @Override public void onErrorResponse(VolleyError error) {
        AppLog.debug("onErrorResponse called");
        if (error instanceof NoConnectionError) {
            AppLog.debug("NoConnectionError called");
            ToastUtil.showToast(context, R.string.toast_timeout_error);
        } else if (error instanceof NetworkError) {
            AppLog.debug("NetworkError called");

        } else if (error instanceof ClientError) {
            AppLog.debug("ClientError called");

        } else if (error instanceof ServerError) {
            AppLog.debug("ServerError called");

        } else if (error instanceof AuthFailureError) {
            AppLog.debug("AuthFailureError called");

        } else if (error instanceof ParseError) {
            AppLog.debug("ParseError called");

        } else if (error instanceof TimeoutError) {
            AppLog.debug("TimeoutError called");
            ToastUtil.showToast(context, R.string.toast_timeout_error);
        }

        // Every error is logged and the progress indicator hidden, whichever branch matched.
        AppLog.error(error, error.getMessage(), error.getLocalizedMessage());

        avProgress.setVisibility(View.GONE);
    }

    /**
     * Branches on the request type code that was given to RequestHelper. Result code 0 means
     * success; other codes map to toasts, and the mapping differs by type.
     */
    @Override public void onResponse(String response, int type) {
        Log.i(tag, "getResponseData called!");
        String result = "";

        // Hidden before the empty check so that a blank response does not leave the indicator
        // spinning.
        avProgress.setVisibility(View.GONE);
        if (TextUtils.isEmpty(response)) {
            ToastUtil.showToastText(context, "Server error");
            return;
        }

        RFNameAndTypeModel freonModel;
        RefrigerationTypeModel typeModel;
        RfTypeAndWeightModel rfTypeAndWeightModel;

        switch (type) {
            case 1:
                freonModel = JsonParser.parse(response, RFNameAndTypeModel.class);
                result = freonModel.getResult();

                // For the initial load, code 1 shows the user-not-found toast and any other
                // non-zero code shows the server-error toast; nothing is added to the lists.
                if(!result.equals("0")) {
                    if(result.equals("1")) {
                        ToastUtil.showToast(context, R.string.toast_user_name_not_exist);
                    } else {
                        ToastUtil.showToast(context, R.string.toast_server_error);
                    }
                    return;
                }
                // Fills the backing lists; the handler then copies them into the name and
                // refrigerant adapters.
                devNames.addAll(freonModel.getRefrigerationNameList());
                rfTypes.addAll(freonModel.getRefrigerantTypeList());

                handler.sendEmptyMessage(1);

                break;
            case 2:
                typeModel = JsonParser.parse(response, RefrigerationTypeModel.class);
                result = typeModel.getResult();

                //根据请求结果码更新
                if(result.equals("0")) {
                    // On success the type list is replaced rather than extended, since it belongs
                    // to the chosen name. Codes 1, 2 and 3 show the user-not-found, wrong-password
                    // and server-error toasts; any other code is ignored and the old list stays.
                    devTypes.clear();
                    devTypes.addAll(typeModel.getRefrigerationTypeList());
                    handler.sendEmptyMessage(2);
                } else {
                   if(result.equals("1")) {
                       ToastUtil.showToast(context, R.string.toast_user_name_not_exist);
                   } else if(result.equals("2")) {
                       ToastUtil.showToast(context, R.string.toast_user_pwd_error);
                   } else if(result.equals("3")) {
                       ToastUtil.showToast(context, R.string.toast_server_error);
                   }
               }
                break;
            case 3:
                //解析请求结果
                rfTypeAndWeightModel = JsonParser.parse(response, RfTypeAndWeightModel.class);
                result = rfTypeAndWeightModel.getResult();

                List<RfTypeAndWeightModel.RFTypeWeight> refrigerantList = rfTypeAndWeightModel.getRefrigerationTypeAndWeightList();

                RfTypeAndWeightModel.RFTypeWeight refrigerantTypeWeight = null;

                // Only the first entry of a successful result is used as the recommendation. An
                // empty list leaves it null, so no dialog appears. A non-zero code shows the same
                // toasts as request 2 and returns before the dialog.
                if(result.equals("0")) {
                    if(refrigerantList.size() > 0)
                        refrigerantTypeWeight = refrigerantList.get(0);
                } else {
                    if(result.equals("1")) {
                        ToastUtil.showToast(context, R.string.toast_user_name_not_exist);
                    } else if(result.equals("2")) {
                        ToastUtil.showToast(context, R.string.toast_user_pwd_error);
                    } else if(result.equals("3")) {
                        ToastUtil.showToast(context, R.string.toast_server_error);
                    }
                    return;
                }

                if (null != refrigerantTypeWeight) {
                    final String freonName = refrigerantTypeWeight.getRefrigerantType();
                    final String freonWeight = refrigerantTypeWeight.getRefrigerantWeight();

                    // The recommendation is only a proposal: cancel changes nothing, while confirm
                    // stores both the type and the weight and labels the refrigerant dropdown with
                    // a recommended suffix. For example, type X with weight 500 is labelled X(推荐),
                    // and 500 is later returned as the weight.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.title(R.string.label_tips).content("推荐您使用的冷媒剂" +
                                                   "类型为：\n " + freonName + "\n " + freonWeight + " g")
                            .positiveText(R.string.menu_sure)
                            .negativeText(R.string.label_cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override public void onClick(MaterialDialog dialog,
                                                              DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    selectedRfType = freonName;
                                    selectedRfWeight = freonWeight;
                                    dbRfType.setTextValue(selectedRfType + "(推荐)");
                                }
                            });
                    builder.build().show();
                }
                break;
            default:
                break;
        }


    }

    /**
     * Dropdown taps switch tabs by setting the index and reapplying checked state and visibility;
     * the add rows open the manual-entry dialogs.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.db_dev_type:
                selectedTabIndex = 0;
                updateTabChecked();
                updateTabVisibility();
                break;
            case R.id.db_rf_type:
                selectedTabIndex = 1;
                updateTabChecked();
                updateTabVisibility();
                break;
            case R.id.ll_add_name:
                showAddNameDialog();
                break;
            case R.id.ll_add_type:
                showAddTypeDialog();
                break;
        }
    }

    /**
     * The layout must be set before injection so the annotated IDs resolve to views, and initViews
     * runs last because it uses the injected fields.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_filter);
        ViewInjector.of(this).inject();

        setupToolbarRes(toolbar, R.string.title_devices_filter, true, tvTitle, false, R.color.primary_theme_dark);

        initViews();
    }

    /**
     * Items of the inflated menu are handled in onOptionsItemSelected.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_dev_filter, menu);
        return true;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The toolbar home arrow and the confirm item both finish through returnResult, so leaving via
     * home also reports RESULT_OK with the current picks.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
            case R.id.sure:
                returnResult();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override protected void onResume() {
        super.onResume();
    }

    /**
     * Handler base for the activity's anonymous handler. Its own handleMessage only defers to
     * Handler, and its constructor implicitly calls the no-argument Handler constructor, which
     * binds to the current thread's looper.
     */
    public static class WeakHandler extends Handler {

        public WeakHandler(BaseActivity activity) {
            new WeakReference<>(activity);
        }

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }


}
