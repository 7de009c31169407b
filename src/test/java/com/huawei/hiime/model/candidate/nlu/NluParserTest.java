package com.huawei.hiime.model.candidate.nlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.huawei.hiime.model.out.nlu.entity.BaseEntity;
import com.huawei.hiime.model.out.nlu.entity.Entity;
import com.huawei.hiime.model.out.nlu.entity.LocationEntity;
import com.huawei.hiime.model.out.nlu.entity.TimeEntity;
import com.huawei.hiime.model.out.nlu.intention.Intention;
import com.huawei.hiime.model.out.nlu.intention.QueryContactsAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NluParserTest {
    /**
     * There is no "movie" key here, which is why getMovie() reads back as null.
     */
    private static final String ENTITY_JSON = "{"
            + "\"location\":[{\"oriText\":\"海淀区中关村大街27号\",\"type\":\"nspIB\",\"isAbstract\":0,"
            + "\"coreLocation\":{\"value\":\"海淀区中关村大街27号\",\"city\":{\"value\":\"北京市\"},"
            + "\"district\":{\"value\":\"海淀区\"},\"road\":{\"value\":\"中关村大街\",\"extend\":{\"roadNo\":\"27号\"}}}}],"
            + "\"time\":[{\"oriText\":\"明天上午\",\"charOffset\":4,"
            + "\"normalTime\":{\"start\":{\"timestamp\":1800000000000,\"section\":\"上午\"},"
            + "\"end\":{\"timestamp\":1800010800000}}}],"
            + "\"app\":[{\"oriText\":\"微信\"}]}";

    private final Gson gson = new Gson();

    @Test
    public void entitiesOfAnAnswerAreReadBackByTheParser() {
        Entity entity = gson.fromJson(ENTITY_JSON, Entity.class);

        LocationEntity location = entity.getLocation().get(0);
        assertEquals("海淀区", NluParser.getDistrict(location));
        assertEquals("nspIB", location.getType());
        assertEquals("27号", location.getCoreLocation().getRoad().getExtend().getRoadNo());
        assertEquals("北京市", NluParser.getInfoValue(location.getCoreLocation().getCity()));

        TimeEntity time = entity.getTime().get(0);
        assertEquals(1800000000000L, NluParser.getStartTime(time));
        // End minus start is 10800000 ms, three hours.
        assertEquals(1800010800000L, NluParser.getEndTime(time));
        assertEquals("上午", NluParser.getStartSection(time));
        assertEquals("明天上午", NluParser.getOriText(time));
        assertEquals(4, time.getCharOffset());

        assertEquals("微信", entity.getApp().get(0).getOriText());
        assertNull(entity.getMovie());
    }

    @Test
    public void missingPartsGiveTheDocumentedDefaults() {
        // Without coreLocation, the district and the location both read back as null instead of
        // failing.
        LocationEntity noCore = gson.fromJson("{\"oriText\":\"家\"}", LocationEntity.class);
        assertNull(NluParser.getDistrict(noCore));
        assertNull(NluParser.getLocation(noCore));
        assertNull(NluParser.getLocation(null));
        assertNull(NluParser.getInfoValue(null));

        TimeEntity noEnd = gson.fromJson("{\"normalTime\":{\"start\":{\"timestamp\":5}}}", TimeEntity.class);
        // A missing end gives 0, not the start time.
        assertEquals(0L, NluParser.getEndTime(noEnd));
        assertEquals(7L, NluParser.getStartTimeOrDefault(null, 7L));
        // A TimeEntity with no normalTime falls back to the default, just as null does.
        assertEquals(7L, NluParser.getStartTimeOrDefault(new TimeEntity(), 7L));
        // The text getters give an empty string on null, never null.
        assertEquals("", NluParser.getStartSection(null));
        assertEquals("", NluParser.getOriText(null));
    }

    @Test
    public void intentionAttributesParseIntoTheirAttributeType() {
        Intention intention = gson.fromJson("{\"name\":\"queryContacts\",\"attributes\":["
                + "{\"name\":[{\"oriText\":\"张三\"}]}]}", Intention.class);

        assertEquals("queryContacts", intention.getName());
        // The attributes arrive as raw JSON elements, so each one is parsed a second time into the
        // attribute type its intention calls for.
        QueryContactsAttribute attribute =
                gson.fromJson((com.google.gson.JsonElement) intention.getAttributes().get(0), QueryContactsAttribute.class);
        BaseEntity name = attribute.getName().get(0);
        assertEquals("张三", name.getOriText());
    }
}
