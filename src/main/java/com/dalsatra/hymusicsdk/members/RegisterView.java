/*
 * A LinearLayout subclass whose only constructor creates an ImageView and an EditText from the
 * given context and keeps them in private fields.
 */
package com.dalsatra.hymusicsdk.members;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RegisterView  extends LinearLayout{

    private ImageView memberImage;
    private EditText registerEdit;


    public RegisterView(Context context) {
        super(context);
        memberImage = new ImageView(context);
        registerEdit = new EditText(context);
    }


}
