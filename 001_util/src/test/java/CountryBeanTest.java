/*
 * Checks through CountryBean and a bare RenderableController that filename sanitizing folds a
 * letter and its combining diaeresis into one character, and that reRender runs doReRender and
 * then hands the bean's rendering group to the PortableRenderer. The anonymous renderer records
 * each group it is asked to render in rendered, and the overridden doReRender hooks count calls in
 * reRenders, so each test can read both.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.icefaces.application.PortableRenderer;
import org.icefaces.application.PushOptions;
import org.junit.Test;

import util.RenderableController;

/** UploadController's rules as the page bean CountryBean inherits them. */
public class CountryBeanTest {

	/**
	 * JUnit 4 makes a new instance for each test method, so the list and the counter start empty
	 * in every test.
	 */
	private final List<String> rendered = new ArrayList<String>();
	private int reRenders;

	private final PortableRenderer renderer = new PortableRenderer() {
		public void render(String group) {
			rendered.add(group);
		}

		public void render(String group, PushOptions options) {
			rendered.add(group);
		}
	};

	@Test
	public void sanitizeFilenameMergesALetterAndItsDiaeresis() {
		CountryBean bean = new CountryBean();
		// Each base letter followed by U+0308 must come back as its one precomposed code point,
		// for example A plus U+0308 as U+00C4.
		assertEquals("\u00c4rger \u00f6de \u00fcber \u0451", bean.sanitizeFilename("A\u0308rger o\u0308de u\u0308ber \u0435\u0308"));
		// With no letter before it, or after x, the mark is expected unchanged.
		assertEquals("\u0308x", bean.sanitizeFilename("\u0308x"));
		assertEquals("x\u0308", bean.sanitizeFilename("x\u0308"));
	}

	@Test
	public void reRenderRunsDoReRenderAndRendersTheBeansGroup() {
		CountryBean bean = new CountryBean() {
			@Override
			protected void doReRender() {
				reRenders++;
			}
		};
		bean.setRenderer(renderer);
		bean.reRender();
		assertEquals(1, reRenders);
		assertNotNull(bean.getRenderingGroupId());
		assertEquals(List.of(bean.getRenderingGroupId()), rendered);
	}

	@Test
	public void reRenderWithoutAGroupSkipsTheRender() {
		RenderableController controller = new RenderableController() {
			@Override
			protected void doReRender() {
				reRenders++;
			}
		};
		controller.setRenderer(renderer);
		// With no rendering group set, doReRender still runs but the renderer must not be called.
		controller.reRender();
		assertEquals(1, reRenders);
		assertEquals(0, rendered.size());
	}
}
