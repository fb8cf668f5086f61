/*
 * Changes the account password. The old, new and confirmation fields are validated locally, then
 * the old and new values are sent to DDMemberRest.passwordModify. On success it shows a
 * confirmation toast and closes the activity; on error it shows the server's message and stays
 * open. Injection.init runs after setContentView so the injected fields resolve against the
 * inflated layout, and before the button is tinted and given its listener.
 */
package com.alsavo.member;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.base.BaseActivity;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.rest.DDMemberRest;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;

import org.json.JSONObject;

public class UserResetPassword extends BaseActivity {

    @InjectByName
    private Button reset_enter;

    @InjectByName
    private EditText reset_psw_old;

    @InjectByName
    private EditText reset_psw_new;

    @InjectByName
    private EditText reset_psw_confirm;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // The title is set in the initActionBar override, so it applies wherever the base class
        // builds the action bar.
        actionBar.setTitle(getString(R.string.alsavo_string_35));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_reset_password);
        // Must follow setContentView: injection looks the fields up in the content view, which
        // exists only after it is set.
        Injection.init(this);
        reset_enter.setBackgroundColor(themeColor);
        reset_enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is sent only when every local check passes.
                if (checkData()) {
                    setPassword();
                }
            }
        });
    }

    private void setPassword() {
        final Dialog dialog = DDAlert.showAlertProgress(mContext, getString(R.string.alsavo_string_16), false);
        // Only the old and new passwords are sent; the confirmation is used only in checkData.
        DDMemberRest.passwordModify(reset_psw_old.getText().toString(), reset_psw_new.getText().toString(), new ObjectRCB<JSONObject>() {

            @Override
            public void onSuccess(JSONObject t) {
                // A response that arrives while activityIsNULL() reports true is dropped without
                // dismissing the dialog or showing a toast.
                if (activityIsNULL()) {
                    return;
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
                DDToast.showToast(mContext, getString(R.string.alsavo_string_27));
                // Closing the activity on success returns the user to the screen that opened it.
                finish();
            }

            @Override
            public void onError(NetCode code) {
                if (activityIsNULL()) {
                    return;
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
                DDToast.showToast(mContext, code.msg);
            }
        });
    }

    /**
     * Checks run in order: empty old, empty new, empty confirmation, then a mismatch. The first
     * failure shows its toast and returns false.
     */
    private boolean checkData() {
        String oldPasword = reset_psw_old.getText().toString();
        String newPasword = reset_psw_new.getText().toString();
        String confirmPasword = reset_psw_confirm.getText().toString();
        if (TextUtils.isEmpty(oldPasword)) {
            DDToast.showToast(mContext, getString(R.string.alsavo_string_36));
            return false;
        }
        if (TextUtils.isEmpty(newPasword)) {
            DDToast.showToast(mContext, getString(R.string.alsavo_string_37));
            return false;
        }
        if (TextUtils.isEmpty(confirmPasword)) {
            DDToast.showToast(mContext, getString(R.string.alsavo_string_38));
            return false;
        }
        // TextUtils.equals compares the contents. For example, "abc1" against "abc2" fails: both
        // new fields are cleared so they can be typed again, while the old password is kept.
        if (!TextUtils.equals(newPasword, confirmPasword)) {
            DDToast.showToast(mContext, getString(R.string.alsavo_string_39));
            reset_psw_new.setText("");
            reset_psw_confirm.setText("");
            return false;
        }
        return true;
    }

}
