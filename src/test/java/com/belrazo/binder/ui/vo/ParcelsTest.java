package com.belrazo.binder.ui.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

/**
 * Screens hand value objects to each other as Parcels.wrap(vo) in a bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {

    private static <T> T throughBundle(T vo) {
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(ParcelsTest.class.getClassLoader());
        parcel.recycle();
        return Parcels.unwrap(read.getParcelable("vo"));
    }

    @Test
    public void repeatRulesAndEntitiesCrossToAnotherScreen() {
        PagingState repeat = new PagingState(PagingState.MODE_SECOND, PagingState.MODE_FIFTH);
        repeat.setItems(Arrays.asList("MO", "WE"));
        repeat.setPages(2);
        repeat.setUpdated(new Date(1500000000000L));
        PagingState back = throughBundle(repeat);
        assertEquals(PagingState.MODE_SECOND, back.getFrequency());
        assertEquals(Arrays.asList("MO", "WE"), back.getItems());
        assertEquals(1500000000000L, back.getEndDate().getTime());

        TitleSubtitle entity = new TitleSubtitle();
        entity.setObjectId("binder1");
        entity.setId("feed7");
        TitleSubtitle entityBack = throughBundle(entity);
        assertEquals("binder1", entityBack.getObjectId());
        assertEquals("feed7", entityBack.getItemId());

        assertNull(throughBundle((ChecklistTemplateVO) null));
    }
}
