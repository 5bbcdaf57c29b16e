/*
 * Shows a rating prompt built from a custom layout: the positive button opens the Play Store
 * details page for this package, and the negative button just closes the prompt. show() keeps the
 * created dialog in a public field. Any exception while building or showing it is swallowed, so in
 * that case the prompt simply does not appear.
 */
package com.prisazo.find.number.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisazo.find.number.R;

public class RateDialog {

    Context context;

    public AlertDialog dialog;

    public RateDialog(Context context)
    {
        this.context=context;
    }

    public void show()
    {
        try
        {
            LayoutInflater factory = LayoutInflater.from(context);
            final View subView = factory.inflate(R.layout.lout_rate, null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(subView);


            TextView title1 = subView.findViewById(R.id.title1);
            // The title reads "Love <app_name>?", with the name taken from the string resource.
            title1.setText("Love "+context.getResources().getString(R.string.app_name) + "?");



            // Not cancelable, so back presses and outside taps do nothing; only the two buttons
            // close it.
            builder.setCancelable(false)
                    .setPositiveButton("Rate 5 star", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            String url = "https://play.google.com/store/apps/details?id="
                                    + context.getPackageName();

                            // The page is opened with an ACTION_VIEW intent, and startActivity
                            // runs on the stored context without a new-task flag, so that context
                            // is expected to be an Activity.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            context.startActivity(i);
                            dialog.cancel();
                        }
                    }).setNegativeButton("Cancel", new  DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });



            dialog = builder.create();
            dialog.show();
            // The buttons are colored only after show(), because AlertDialog creates its button
            // views when shown and getButton returns null before that.
            dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
            dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.dialogue_text));
        }catch (Exception e)
        {

        }

    }



}
