/*
 * Profile form for an account used with phone-number login, covering password, name, sex, birthday
 * and email fields. Tapping sex or birthday calls showDialog with id 1 or 0. onCreateDialog builds
 * the matching gender chooser or date picker, and its listener writes the chosen value back into
 * the field. restoreState reads "phoneNumber" from the saved bundle. The associate button only
 * shows a toast.
 */
package com.tortafen.ui.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.naviking.std.R;

public class UILoginPhoneNumberAccountInfo extends LoginBaseActivity
{
    private TextView accountText;
    private EditText changePasswordInput;
    private EditText nameInput;
    private EditText birthdayInput;
    private EditText sexInput;
    private EditText emailInput;
    /**
     * DatePicker months are zero-based, hence the +1, and the parts are not zero-padded, so year
     * 2014, month 0, day 5 becomes "2014-1-5".
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            String selectedDate =
                    String.format("" + year + "-" + (month + 1) + "-" + day);
            birthdayInput.setText(selectedDate);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindViews()
    {
        super.bindViews();
        accountText = (TextView) findViewById(R.id.tv_account);
        accountText.setText("test");
        changePasswordInput = (EditText) findViewById(R.id.edit_change_password);
        nameInput = (EditText) findViewById(R.id.edit_name);
        sexInput = (EditText) findViewById(R.id.edit_sex);
        sexInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Id 1 matches the gender case in onCreateDialog.
                showDialog(1);
            }
        });
        birthdayInput = (EditText) findViewById(R.id.edit_birthday);
        birthdayInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Id 0 matches the date-picker case in onCreateDialog.
                showDialog(0);
            }
        });
        emailInput = (EditText) findViewById(R.id.edit_email);
    }

    @Override
    public void setListeners()
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * An empty bundle is treated like null. Any exception while reading is swallowed, leaving
     * phoneNumber unchanged.
     */
    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        boolean hasSavedValues = savedInstanceState != null
                && !savedInstanceState.isEmpty();
        if (hasSavedValues)
        {
            try
            {
                phoneNumber = savedInstanceState.getString("phoneNumber");
            } catch (Exception e)
            {
            }
        }
    }


    /**
     * Managed dialogs are built by onCreateDialog only the first time their id is shown and are
     * then reused. The date picker therefore starts at year 2014, month index 1 (February,
     * zero-based), day 1. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog date;
        switch (id)
        {
            case 0:
                date = new DatePickerDialog(this, dateSetListener, 2014, 1, 1);
                break;
            case 1:
                date = createGenderDialog();
                break;
            default:
                date = null;
                break;
        }
        return date;
    }

    /**
     * The list starts with index 0 checked, but the field changes only when an item is tapped or
     * OK is pressed. OK reads the checked position, so it writes the first item when nothing else
     * was tapped.
     */
    private AlertDialog createGenderDialog()
    {
        final CharSequence[] genders = {getString(R.string.male), getString(R.string.female)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(genders, 0, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                sexInput.setText(genders[i].toString());
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                int checked = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                sexInput.setText(genders[checked].toString());
            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Shows a toast and does nothing else.
     */
    public void Btn_OnAssociateClick(View v)
    {
        Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.login_by_fb_phone_number;
    }
}
