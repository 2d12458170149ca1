/*
 * Covers reading configuration properties, the self-typed builders and their products, the JSON
 * list wrapper and the install-time lookup. The property test relies on a single allowed name, so
 * every typed getter reads the same entry and shows how it parses one value.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    // The hidden property names are all empty, so "" is the one allowed name.
    @Test
    public void propertiesAreValidatedAndRead() throws Exception {
        final Properties properties = new Properties();
        // Padding around the value shows that validation trims it in place.
        properties.setProperty("", "  eu  ");
        ApptimizeCore.validateProperties(properties);
        assertEquals("eu", properties.getProperty(""));
        assertEquals("eu", ApptimizeCore.getEnvironment(properties));
        assertEquals("eu", ApptimizeCore.getRegion(properties));
        assertEquals("eu", ApptimizeCore.getSdkKey(properties));
        assertEquals("eu", ApptimizeCore.getStringProperty(properties));
        // Non-boolean text reads as false, both plain and as the optional Boolean; as a long it
        // raises ConfigException until the value becomes 42.
        assertFalse(ApptimizeCore.getBooleanProperty(properties));
        assertEquals(Boolean.FALSE, ApptimizeCore.getOptionalBoolean(properties));
        assertThrows(ConfigException.class, () -> ApptimizeCore.getLongProperty(properties));
        properties.setProperty("", "42");
        assertEquals(Long.valueOf(42), ApptimizeCore.getLongProperty(properties));

        final Properties unknown = new Properties();
        unknown.setProperty("colour", "red");
        // Any name outside the allowed set fails validation.
        assertThrows(ConfigException.class, () -> ApptimizeCore.validateProperties(unknown));
        Properties empty = new Properties();
        // With nothing set, the optional getters give null while the plain boolean getter gives
        // false.
        assertNull(ApptimizeCore.getEnvironment(empty));
        assertNull(ApptimizeCore.getSdkKey(empty));
        assertNull(ApptimizeCore.getOptionalBoolean(empty));
        assertNull(ApptimizeCore.getLongProperty(empty));
        assertFalse(ApptimizeCore.getBooleanProperty(empty));
    }

    /**
     * Each subclass closes a self-typed builder by returning itself, so chained setters keep the
     * concrete type.
     */
    static class Count extends CountBuilder<Count> {
        @Override
        protected Count self() {
            return this;
        }
    }

    static class Named extends NamedParamsBuilder<Named> {
        @Override
        protected Named self() {
            return this;
        }
    }

    static class Ids extends BaseIdFilterBuilder<Ids> {
        @Override
        protected Ids self() {
            return this;
        }
    }

    static class Components extends ComponentListBuilder<Components> {
        @Override
        protected Components self() {
            return this;
        }
    }

    @Test
    public void buildersGiveProductsWithWhatWasSet() {
        EventData config = new EventData();
        Map<String, Object> params = Collections.<String, Object>singletonMap("limit", 3);
        // The product holds the same objects passed to the setters, as the assertSame checks show.
        ParamsProduct product = ParamsProduct.builder().setId("id").setConfig(config).setParams(params).build();
        assertEquals("id", product.getId());
        assertSame(config, product.getConfig());
        assertSame(params, product.getParams());

        assertEquals(7, new Count().setCount(7).build().getCount());
        NamedParams named = new Named().setName("screen").setParams(params).build();
        assertEquals("screen", named.getName());
        assertSame(params, named.getParams());
        Set<Long> ids = Collections.singleton(5L);
        // withParams can follow setIds without losing the ids.
        assertSame(ids, new Ids().setIds(ids).withParams(params).build().getIds());
        List<Component> components = Collections.singletonList(new Component());
        assertSame(components, new Components().setComponents(components).build().getComponents());
        // Chain builders that set nothing still build a product.
        assertNotNull(new ChainBuilder().build());
        assertNotNull(new SimpleChainBuilder().build());
    }

    @Test
    public void jsonListRoundTrips() throws Exception {
        // Nested, empty and mixed arrays must come back as the same text.
        String json = "[[1,\"a\"],[],[true,[2]]]";
        assertEquals(json, JsonListWrapper.fromJson(new JSONArray(json)).toJson().toString());
        assertEquals("[]", JsonListWrapper.empty().toJson().toString());
    }

    @Test
    public void installTimeIsThePackagesFirstInstallTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow package manager is given a known install time, 1234, for InstallTime to read
        // back.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .firstInstallTime = 1234L;
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        assertEquals(1234L, InstallTime.getFirstInstallTime(info));
    }
}
