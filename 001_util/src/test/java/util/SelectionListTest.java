/*
 * Drives SelectionList the way a header checkbox and per-row checkboxes would: setItems wraps each
 * string, rows are ticked through getItems(), and the all-selected flag is read back after the
 * methods that recompute it or spread it onto the rows. The list helper builds such a list from
 * varargs.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/** SelectionList as the attachment table's checkboxes use it. */
public class SelectionListTest {

	private static SelectionList<String> list(String... items) {
		SelectionList<String> list = new SelectionList<String>();
		list.setItems(Arrays.asList(items));
		return list;
	}

	@Test
	public void selectAllAndUnselectAll() {
		SelectionList<String> list = list("a", "b", "c");
		list.selectAllItems();
		assertEquals(Arrays.asList("a", "b", "c"), list.getSelectedItems());
		// Setting the flag first shows that unselectAllItems clears allItemsSelected as well as
		// the rows.
		list.setAllItemsSelected(true);
		list.unselectAllItems();
		assertTrue(list.getSelectedItems().isEmpty());
		assertFalse(list.isAllItemsSelected());
	}

	@Test
	public void headerCheckboxCopiesItsFlagOntoEveryRow() {
		SelectionList<String> list = list("a", "b");
		list.setAllItemsSelected(true);
		// The header handler copies the flag onto every row; the tests pass null as the event.
		list.toggleAllItemsSelectedAjax(null);
		assertEquals(2, list.getSelectedItems().size());
		list.setAllItemsSelected(false);
		list.toggleAllItemsSelectedAjax(null);
		assertTrue(list.getSelectedItems().isEmpty());
	}

	@Test
	public void rowCheckboxesDecideTheAllSelectedFlag() {
		SelectionList<String> list = list("a", "b", "c");
		list.getItems().get(0).setSelected(true);
		list.getItems().get(2).setSelected(true);
		// Two of three rows ticked leaves the flag false, and getSelectedItems keeps list order, a
		// then c.
		list.checkAllSelected(null);
		assertFalse(list.isAllItemsSelected());
		assertEquals(Arrays.asList("a", "c"), list.getSelectedItems());
		list.getItems().get(1).setSelected(true);
		list.checkAllSelected(null);
		assertTrue(list.isAllItemsSelected());
		list.getItems().get(1).setSelected(false);
		// Both the no-argument form and the event form recompute the flag from the rows.
		list.updateAllItemsSelected();
		assertFalse(list.isAllItemsSelected());
		list.getItems().get(1).setSelected(true);
		list.updateAllItemsSelected(null);
		assertTrue(list.isAllItemsSelected());
	}

	@Test
	public void anEmptyListIsNeverAllSelected() {
		SelectionList<String> list = new SelectionList<String>();
		// With no rows, a flag set to true still reads back false, and recomputing keeps it false.
		list.setAllItemsSelected(true);
		assertFalse(list.isAllItemsSelected());
		list.updateAllItemsSelected();
		assertFalse(list.isAllItemsSelected());
	}

	@Test
	public void removingOutOfRangeThrowsAndLeavesTheListUsable() {
		SelectionList<String> list = list("a", "b");
		try {
			// Index 2 of two items must throw, and removing index 0 must still work afterwards.
			list.removeObjectAtIndex(2);
			fail("index 2 of 2 items");
		} catch (IndexOutOfBoundsException expected) {
		}
		list.removeObjectAtIndex(0);
		assertEquals(Arrays.asList("b"), list.getUnwrappedItems());
	}
}
