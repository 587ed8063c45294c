package reader;

import static com.belneTra.LocalFilesTest.png;
import static com.belneTra.LocalFilesTest.zip;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belneTra.CommicActivity;
import com.belneTra.NetFileApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 2: a zip of images opened through ZipPageSource and paged by ComicPager, in natural name order. */
@RunWith(RobolectricTestRunner.class)
public class ZipPageSourceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipOfImagesPagesInNaturalNameOrder() throws Exception {
		// each page's width tells which it is
		File comic = zip(tmp.newFile("comic.zip"), StandardCharsets.UTF_8, "p10.png", png(110, 300), "p9.png", png(109, 300),
				"p 2.png", png(102, 300), "notes.txt", "not a page", "sub/", "", "p1.png", png(101, 300), "cover.PNG", png(100, 300));
		ZipPageSource source = new ZipPageSource(new ComicInfo(comic.getPath()));
		List<Integer> pages = new ArrayList<>();
		for (int i = 0; i < source.getCount(); i++) pages.add(source.decodeAt(i).getWidth());
		assertEquals(List.of(100, 101, 102, 109, 110), pages);

		NetFileApp.comicInfo = new ComicInfo();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CommicActivity.class)
				.putExtra("CONTENT", comic.getPath()).putExtra("FILETYPE", "zip");
		ComicPager pager = Robolectric.buildActivity(CommicActivity.class, open).setup().get().controller;
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			int width = pager.showNext().getWidth();
			shown.add(pager.getPageLabel() + " " + width);
		}
		assertEquals(List.of("2 / 5 101", "3 / 5 102", "4 / 5 109", "5 / 5 110", "1 / 5 100"), shown);
	}
}
