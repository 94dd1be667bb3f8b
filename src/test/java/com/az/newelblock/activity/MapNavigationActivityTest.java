/*
 * Tests the place search reached from the navigation screen, and the cloud item detail screen. The
 * first test clears MyApplication's shared position, so the search refuses to open until
 * StandIn.locate supplies a fix. It then gives the search screen's own Geocoder one prepared
 * address through its shadow and expects exactly that place as a marker.
 */
package com.az.newelblock.activity;

import static com.az.newelblock.StandIn.awaitStarted;
import static com.az.newelblock.StandIn.click;
import static com.az.newelblock.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.amap.api.maps.MapView;
import com.amap.api.services.cloud.CloudItem;
import com.amap.api.services.core.LatLonPoint;
import com.az.newelblock.MyApplication;
import com.az.newelblock.R;
import com.az.newelblock.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapNavigationActivityTest {
	@Test
	public void searchWaitsForAFixThenMarksThePlacesFoundInTheCity() throws Exception {
		// A latitude of zero counts as having no fix yet, so the first click only shows a toast.
		MyApplication.Latitude = 0;
		MyApplication.Longitude = 0;
		MapNavigationActivity navigation = Robolectric.buildActivity(MapNavigationActivity.class).setup().get();
		click(navigation, R.id.GuideLayout);
		assertEquals("定位中，请稍等...", ShadowToast.getTextOfLatestToast());

		StandIn.locate(30.2741, 120.1551);
		// Waits until the fix has been written into MyApplication, which the second click checks.
		StandIn.await(() -> MyApplication.Latitude != 0);
		click(navigation, R.id.GuideLayout);
		Intent search = awaitStarted(navigation);
		assertEquals(MyPoiKeywordSearchActivity.class.getName(), search.getComponent().getClassName());

		MyPoiKeywordSearchActivity places = Robolectric.buildActivity(MyPoiKeywordSearchActivity.class, search).setup().get();
		Address lake = new Address(Locale.CHINA);
		lake.setFeatureName("西湖");
		lake.setLatitude(30.2436);
		lake.setLongitude(120.1502);
		// The geocoder is read from the private mGeocoder field, so renaming that field breaks
		// this test.
		shadowOf((Geocoder) ReflectionHelpers.getField(places, "mGeocoder")).setFromLocation(Arrays.asList(lake));
		type(places, R.id.keyWord, "西湖");
		click(places, R.id.searchButton);
		MapView map = places.findViewById(R.id.map);
		StandIn.await(() -> map.getMap().getMapScreenMarkers().size() > 0);
		// Exactly one marker, titled with the address's feature name, shows that the search used
		// the geocoder's answer.
		assertEquals(1, map.getMap().getMapScreenMarkers().size());
		assertEquals("西湖", map.getMap().getMapScreenMarkers().get(0).getTitle());
	}

	@Test
	public void cloudDetailShowsTheItem() {
		CloudItem item = new CloudItem("ELB000001", new LatLonPoint(30.2745, 120.1553), "西湖区体育场路与武林路口");
		CloudDetailActivity detail = Robolectric.buildActivity(CloudDetailActivity.class,
				new Intent().putExtra("clouditem", item)).setup().get();
		// The detail screen shows the item's title in name_text.
		assertEquals("ELB000001", ((android.widget.TextView) detail.findViewById(R.id.name_text)).getText().toString());
	}
}
