package com.belrazo.binder.ui.meet.dialin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.meetsdk.MeetSdkTypes.PhoneNumber;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialInAdapterTest {

    private static PhoneNumber number(String location, String number) {
        PhoneNumber phoneNumber = new PhoneNumber();
        phoneNumber.location = location;
        phoneNumber.number = number;
        return phoneNumber;
    }

    @Test
    public void listsTheRegionsAndMarksOnlyTheChosenNumber() {
        Context context = RuntimeEnvironment.getApplication();
        DialInAdapter adapter = new DialInAdapter(context, "Paris", "+33 1 00 00 00 00");
        adapter.add(number("Paris", "+33 1 00 00 00 00"));
        adapter.add(number("Paris", "+33 9 99 99 99 99"));
        adapter.add(number("London", "+44 20 0000 0000"));
        FrameLayout parent = new FrameLayout(context);

        View chosen = adapter.getView(0, null, parent);
        View sameCityOtherNumber = adapter.getView(1, null, parent);
        View otherCity = adapter.getView(2, null, parent);

        assertEquals(3, adapter.getCount());
        assertEquals("Paris", ((TextView) chosen.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("London", ((TextView) otherCity.findViewById(R.id.tv_location)).getText().toString());
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.GONE, sameCityOtherNumber.findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.GONE, otherCity.findViewById(R.id.iv_select).getVisibility());
    }
}
