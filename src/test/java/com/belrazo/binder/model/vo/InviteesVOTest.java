package com.belrazo.binder.model.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InviteesVOTest {

    @Test
    public void inviteesTravelAsAnExtra() {
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Arrays.asList("ann@example.com", "bob@example.com"));
        invitees.setUserIds(Collections.singletonList("U1"));
        invitees.setTeamIds(Collections.singletonList("T1"));
        invitees.setPhoneNumbers(Collections.singletonList("+15550100"));
        Map<String, List<String>> orgMap = new HashMap<>();
        orgMap.put("O2", Arrays.asList("u7", "u8"));
        invitees.setOrgMap(orgMap);

        Bundle extras = new Bundle();
        extras.putParcelable(InviteesVO.KEY, invitees);
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle received = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        InviteesVO copy = received.getParcelable(InviteesVO.KEY);
        assertEquals(invitees.getEmails(), copy.getEmails());
        assertEquals(invitees.getUserIds(), copy.getUserIds());
        assertEquals(invitees.getTeamIds(), copy.getTeamIds());
        assertEquals(invitees.getPhones(), copy.getPhones());
        assertEquals(orgMap, copy.getOrgMap());
        assertNull(copy.getUniqueIds());
    }

    @Test
    public void anEmptyInviteeListStaysWithoutOrgs() {
        Intent intent = new Intent().putExtra(InviteesVO.KEY, new InviteesVO());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        received.setExtrasClassLoader(getClass().getClassLoader());

        InviteesVO copy = received.getParcelableExtra(InviteesVO.KEY);
        assertNull(copy.getEmails());
        assertNull(copy.getOrgMap());
    }
}
