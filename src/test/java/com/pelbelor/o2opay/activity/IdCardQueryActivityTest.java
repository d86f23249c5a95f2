/*
 * Tests the ID-card check. The first test types a name and an ID number, calls toQuery with a null
 * view, then launches IdCardPhotoActivity with the Intent the query screen tried to start. It
 * checks the result text and that the image holds a bitmap. The second test leaves the name blank
 * and expects the empty-name toast.
 */
package com.pelbelor.o2opay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pelbelor.o2opay.AppTestBase;
import com.pelbelor.o2opay.R;

import org.junit.Test;

/** ID-card check: IdCardQueryActivity then IdCardPhotoActivity. */
public class IdCardQueryActivityTest extends AppTestBase {

    @Test
    public void matchingNameAndIdShowTheIdPhoto() {
        signIn(newUser());
        IdCardQueryActivity query = launch(IdCardQueryActivity.class);
        type(query, R.id.et_realName, "陈七");
        type(query, R.id.et_idCard, "440524188001010014");
        // The click handler is called directly with a null view.
        query.toQuery(null);
        Intent result = waitForStart(query);
        assertEquals(IdCardPhotoActivity.class.getName(), result.getComponent().getClassName());

        // Launching with the captured Intent hands the photo screen the extras the query screen
        // put in.
        IdCardPhotoActivity photo = launch(IdCardPhotoActivity.class, result);
        assertEquals("姓名与身份证号一致", text(photo, R.id.q_result));
        assertNotNull(((BitmapDrawable) ((ImageView) view(photo, R.id.img)).getDrawable()).getBitmap());
    }

    @Test
    public void blankNameIsRefused() {
        // Not signed in and the name is left blank: the blank name is refused first.
        IdCardQueryActivity query = launch(IdCardQueryActivity.class);
        type(query, R.id.et_idCard, "440524188001010014");
        query.toQuery(null);
        waitForToast("姓名不能为空!");
    }
}
