/*
 * Shows a dialog naming the mobile carrier for a phone number, keyed on its dialing code. For code
 * 60 the carrier comes from the SIM operator name, not from the number itself. For codes 62 and 63
 * the first five digits are matched against fixed prefix lists. popUp builds the dialog from the
 * view tree that ChooseTelco returns and puts the carrier label on its only button. DetectMyNumber
 * must run first, because it stores the CONTEXT that the other two methods use to create views.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog class for detecting the telco of a user from the number prefix.
 */
public class AutoDetect extends Activity {
    //Variables
    public Context CONTEXT;
    /**
     * Set on each DetectMyNumber call and used only for the code-60 branch.
     */
    TelephonyManager tManager;

    /**
     * Function for checking the given number prefix and showing the operator the user belongs to.
     * @param CONTEXT Context of parent activity.
     * @param PHONENUMBER Prefix of the given number.
     */
    public void DetectMyNumber(Context CONTEXT,String PHONENUMBER)
    {
        // popUp and ChooseTelco build their views from this field, so it must be set before either
        // runs.
        this.CONTEXT = CONTEXT;//Set the context of this activity
        // Math.min keeps short input from throwing: "6" gives number2 "6" and number5 "6", no
        // branch matches, and no dialog appears. A null number still throws at substring.
        String number2 = PHONENUMBER.substring(0,Math.min(2,PHONENUMBER.length()));//Get first 2 digits of number
        String number5 = PHONENUMBER.substring(0,Math.min(5,PHONENUMBER.length()));//Get first 5 digits of number

        //Get telephone system service
        tManager = (TelephonyManager) CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);

        //Check which operator of Malaysia user belongs to.
        if(number2.equals("60"))
        {
            // Only the SIM operator name is used here; digits after the "60" play no part in the
            // choice.
            String operator = tManager.getSimOperatorName().toString();

            // The tests run in order and are case-sensitive, so "DiGi" matches only that casing. A
            // name that passes an earlier test never reaches the broad single-letter "U" test,
            // which matches any name holding an uppercase U.
            if( operator.contains("CELCOM")){
                popUp("CELCOM");
            }
            else if( operator.contains("TuneTalk")){
                popUp("TuneTalk");
            }
            else if( operator.contains("DiGi")){
                popUp("DIGI");
            }
            else if( operator.contains("MAXIS")){
                popUp("MAXIS");
            }
            else if( operator.contains("U")){
                popUp("U Mobile");
            }
            else{
                // Any operator name that matches none of the tests lands here, including an empty
                // one.
                popUp("Error! Please Check your SimCard");
            }

        }//Check which operator of Indonesia user belongs to.
        else if(number2.equals("62"))
        {
            //Telkomsel 10 digit
            // 62811
            // 62812
            // 62813
            // 62821
            // 62822
            // 62823
            // 62851
            // 62852
            // 62853
            if(number5.equals("62811") || number5.equals("62812") || number5.equals("62813") || number5.equals("62821") ||
                    number5.equals("62822") || number5.equals("62823") || number5.equals("62851") || number5.equals("62852") ||
                    number5.equals("62853"))
            {
                // This chain has no final else, so a "62" number with an unlisted prefix, such as
                // "62800", shows no dialog at all.
                popUp("TELKOMSEL");
            }
            // INDOSAT 10 digit
            // 62855
            // 62856
            // 62857
            // 62858
            // 62814
            // 62815
            // 62816
            else if(number5.equals("62855") || number5.equals("62856") || number5.equals("62857") ||
                    number5.equals("62858") || number5.equals("62814") || number5.equals("62815") || number5.equals("62816"))
            {
                popUp("INDOSAT");
            }
            // XL 10 digit
            // 62859
            // 62877
            // 62878
            // 62817
            // 62818
            // 62819
            else if(number5.equals("62859") || number5.equals("62877") || number5.equals("62878") || number5.equals("62817") ||
                    number5.equals("62818") || number5.equals("62819"))
            {
                // The prefix lists are disjoint, so the order of these tests does not change the
                // result for any listed prefix.
                popUp("XL");
            }
            // Three 10 digit
            // 62896
            // 62897
            // 62898
            // 62899
            else if(number5.equals("62896") || number5.equals("62897") || number5.equals("62898") || number5.equals("62899"))
            {
                popUp("THREE");
            }
        }//Check which operator of Philippines user belongs to.
        else if(number2.equals("63"))
        {
            //SMART 12 digit
            if
            (!(
                    number5.equals("63905") || number5.equals("63906") || number5.equals("63915") || number5.equals("63916") || number5.equals("63917") ||
                            number5.equals("63925") || number5.equals("63926") || number5.equals("63927") || number5.equals("63935") || number5.equals("63936") ||
                            number5.equals("63937") || number5.equals("63977") || number5.equals("63994") || number5.equals("63996") || number5.equals("63997") ||
                            // GLOBE
                            number5.equals("63907") || number5.equals("63908") || number5.equals("63909") || number5.equals("63910") || number5.equals("63912") ||
                            number5.equals("63918") || number5.equals("63919") || number5.equals("63920") || number5.equals("63921") || number5.equals("63928") ||
                            number5.equals("63929") || number5.equals("63930") || number5.equals("63938") || number5.equals("63939") || number5.equals("63946") ||
                            number5.equals("63947") || number5.equals("63948") || number5.equals("63949") || number5.equals("63989") || number5.equals("63998") ||
                            number5.equals("63999") ||
                            // SUN
                            number5.equals("63922") || number5.equals("63923") || number5.equals("63925") || number5.equals("63932") ||
                            number5.equals("63933") || number5.equals("63934") || number5.equals("63942") || number5.equals("63943")
                    ))
            {

            }
            else if(number5.equals("63905") || number5.equals("63906") || number5.equals("63915") || number5.equals("63916") || number5.equals("63917") ||
                    number5.equals("63925") || number5.equals("63926") || number5.equals("63927") || number5.equals("63935") || number5.equals("63936") ||
                    number5.equals("63937") || number5.equals("63977") || number5.equals("63994") || number5.equals("63996") || number5.equals("63997"))
            {
                // The block above catches every prefix in none of the three lists and shows
                // nothing, so only listed prefixes get here. "63925" appears in both the SMART and
                // SUN lists, and this earlier test claims it, so it is labelled SMART.
                popUp("SMART");
            }
            else if(number5.equals("63922") || number5.equals("63923") || number5.equals("63932") || number5.equals("63933") ||
                    number5.equals("63934") || number5.equals("63942") || number5.equals("63943"))
            {
                // Its list repeats the SUN entries from the guard, minus "63925", which the branch
                // above has already taken.
                popUp("SUN");
            }
            else // GLOBE: the listed prefixes left
            {
                // Anything left after the guard and the two branches above must be a GLOBE prefix.
                // For example, "63907..." reaches here, "63917..." shows SMART, "63922..." shows
                // SUN, and "63900..." shows nothing.
                popUp("GLOBE");
            }
        }

    }//End of DetectMyNumber

    /**
     *Function for creating an popup to show the error/operator user belongs to
     * @param message Message to show in popup
     */
    public void popUp(String message) {
        // A new dialog is built on every call, so two calls show two stacked dialogs.
        final Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);

        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // ChooseTelco returns a fresh view tree, so the lookups below find the views created for
        // this dialog only.
        dialog.setContentView(ChooseTelco());

        // Id 2 must match TITLE.setId in ChooseTelco; if the two differ, findViewById returns null
        // and the next line throws.
        TextView Title = (TextView) dialog.findViewById(2);
        Title.setGravity(Gravity.CENTER);

        // Id 5 must match TELCO2.setId in ChooseTelco for the same reason.
        Button TELCO = (Button) dialog.findViewById(5);
        // The same button shows both carrier names and the SIM error text; tapping it only closes
        // the dialog.
        TELCO.setText(message);

        TELCO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Lets the back key close the dialog as well as the button.
        dialog.setCancelable(true);

        dialog.show();
    }//End of popUp()

    /**
     * Function for use by popUp() to create the dialog view
     * @return View for popUp() dialog
     */
    public LinearLayout ChooseTelco(){
        // Black fills the dialog background, white is used for the text, and red for the button.
        int COLOUR_Black = Color.rgb(0,0,0);
        int COLOUR_White = Color.rgb(255,255,255);
        int COLOUR_Red = Color.rgb(204,0,0);

        //    FOR TITLE
        TextView TITLE = new TextView(CONTEXT);
        // popUp finds this title by the hard-coded id 2.
        TITLE.setId(2);
        TITLE.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        TITLE.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        TITLE.setText("Pay With");
        TITLE.setTextColor(COLOUR_White);

        //    FOR TELCO
        LinearLayout _LINEAR1 = new LinearLayout(CONTEXT);
        _LINEAR1.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so the 25-pixel gap looks smaller on denser screens.
        lpLayout.setMargins(25, 25, 25, 25);
        _LINEAR1.setLayoutParams(lpLayout);

        Button TELCO2 = new Button(CONTEXT);
        // popUp finds this button by the hard-coded id 5 and sets its text there, so it starts out
        // blank.
        TELCO2.setId(5);
        // The width of 450 is in pixels, not density-independent units.
        TELCO2.setLayoutParams(new ViewGroup.LayoutParams(450,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TELCO2.setBackgroundColor(COLOUR_Red);
        TELCO2.setText("");
        TELCO2.setGravity(Gravity.CENTER);
        TELCO2.setTextColor(COLOUR_White);
        _LINEAR1.addView(TELCO2);

        LinearLayout _LINEAR = new LinearLayout(CONTEXT);
        _LINEAR.setOrientation(LinearLayout.VERTICAL);
        // The outer layout's fixed height of 145 pixels has to hold both the title and the button
        // row.
        _LINEAR.setLayoutParams((new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , 145)));
        _LINEAR.setBackgroundColor(COLOUR_Black);
        _LINEAR.setGravity(Gravity.CENTER);

        // Children stack vertically in the order they are added, so the title sits above the
        // button row.
        _LINEAR.addView(TITLE);
        _LINEAR.addView(_LINEAR1);

        return _LINEAR;
    }//End of ChooseTelco()
}
