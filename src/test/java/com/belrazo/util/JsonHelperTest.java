package com.belrazo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonHelperTest {

    @Test
    public void listOfMapsIsWrittenAsJsonArray() {
        Map<String, Object> org = new LinkedHashMap<>();
        org.put("org_id", "o1");
        org.put("unique_ids", Arrays.asList("u1", "u2"));
        List<Map<String, Object>> orgs = Collections.singletonList(org);
        assertEquals("[{\"org_id\":\"o1\",\"unique_ids\":[\"u1\",\"u2\"]}]", JsonHelper.stringify(orgs));
        assertEquals("[1,null,[true]]", JsonHelper.stringify(new Object[]{1, null, new boolean[]{true}}));
    }
}
