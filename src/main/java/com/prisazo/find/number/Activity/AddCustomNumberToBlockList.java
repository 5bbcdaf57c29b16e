/*
 * Lets the user type a number and store it as a new block-list rule. The caller's "type" extra
 * preselects the begins-with or contains radio, and the done button shows only while the input
 * holds non-blank text. On tap, the number becomes a pattern and is appended to the list decoded
 * from the JSON in PreferenceManager. The whole list is then written back as JSON, and the screen
 * finishes with RESULT_OK.
 */
package com.prisazo.find.number.Activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.prisazo.find.number.Model.ContactRecord;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddCustomNumberToBlockList extends AppCompatActivity {
    /**
     * Gson needs this TypeToken to rebuild a generic List of ContactRecord from JSON, since a
     * plain List class would lose the element type.
     */
    Type listType = new com.google.gson.reflect.TypeToken<List<ContactRecord>>() {
    }.getType();
    private EditText numberInput;
    private RadioButton beginsWithRadio, containsRadio;
    private ArrayList<ContactRecord> blockList;
    private FloatingActionButton doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_number_to_block_list);

        initToolbar();
        initViews();
    }

    private void initViews() {
        numberInput = findViewById(R.id.edtNumber);
        beginsWithRadio = findViewById(R.id.chkBeginsWith);
        containsRadio = findViewById(R.id.chkContains);
        doneButton = findViewById(R.id.fabDone);

        // Default used when the extras cannot be read; with "inputNumber" neither radio is
        // checked, so the number is saved without wildcards.
        String type = "inputNumber";
        try {
            Bundle bundle = getIntent().getExtras();
            type = bundle.getString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (type.equalsIgnoreCase("beginsWith")) {
            beginsWithRadio.setChecked(true);
        } else if (type.equalsIgnoreCase("contains")) {
            containsRadio.setChecked(true);
        }

        try {
            // An empty stored string and JSON that fails to parse both start from a new empty
            // list, so one unreadable value does not stop the screen.
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                Gson gson = new Gson();
                blockList = gson.fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockList = new ArrayList<>();
        }

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chars, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                // Whitespace-only input counts as empty, so typing only spaces hides the done
                // button.
                if (chars != null && chars.toString().trim().length() != 0) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberInput.getText().toString().trim();
                // "%" marks the wildcard part of the stored pattern
                if (beginsWithRadio.isChecked()) {
                    number = number + "%";
                } else if (containsRadio.isChecked()) {
                    number = "%" + number + "%";
                }

                // The record holds the pattern in its sim-name field, the begins-with choice in
                // starred and the contains choice in hidden. The name, phone and time fields are
                // left empty.
                ContactRecord record = new ContactRecord();
                record.setTime("");
                record.setSimName(number);
                record.setName("");
                record.setPhoneNumber("");
                record.setStarred(beginsWithRadio.isChecked());
                record.setHidden(containsRadio.isChecked());

                blockList.add(record);
                // The entire list, old entries plus the new one, is serialized again and replaces
                // the stored JSON; BlockedContactActivity reloads it when it gets RESULT_OK.
                PreferenceManager.setBlockedContacts((new Gson()).toJson(blockList));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("Add to block list");

        // The back arrow returns RESULT_CANCELED, so the caller does not reload the stored list.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
