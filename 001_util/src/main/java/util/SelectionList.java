/*
 * Keeps a list of items, each in a SelectionWrapper with a selected flag, plus an allItemsSelected
 * flag for a select-all control. Methods that touch the items or read the flag hold one
 * ReentrantLock while doing so. The flag and the items stay in step only through explicit calls:
 * updateAllItemsSelected and checkAllSelected derive the flag from the items, while
 * toggleAllItemsSelectedAjax copies the flag onto every item. getItems returns the internal list
 * itself, so callers who change it do so outside the lock.
 */
package util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.event.ValueChangeEvent;

public class SelectionList<T>
{

	private ReentrantLock lock;

	private boolean allItemsSelected;

	private List<SelectionWrapper<T>> items;

	public SelectionList()
	{
		lock = new ReentrantLock();
		items = new ArrayList<SelectionWrapper<T>>();
	}


	public boolean isEmpty()
	{
		lock.lock();
		try
		{
			return items.isEmpty();
		}
		finally
		{
			lock.unlock();
		}
	}

	
	public List<SelectionWrapper<T>> getItems()
	{
		lock.lock();
		try
		{
			return items;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Replaces the contents in place and keeps the same list object; a null argument leaves the
	 * list empty.
	 */
	public void setItems(List<T> itemsToWrap)
	{
		lock.lock();
		try
		{
			items.clear();
			if (itemsToWrap != null)
			{
				for (T item : itemsToWrap)
				{
					items.add(new SelectionWrapper<T>(item));
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	
	public List<T> getSelectedItems()
	{
		lock.lock();
		try
		{
			List<T> selectedItems = new ArrayList<T>();
			for (SelectionWrapper<T> wrappedItem : items)
			{
				if (wrappedItem.isSelected())
				{
					selectedItems.add(wrappedItem.getObject());
				}
			}
			return selectedItems;
		}
		finally
		{
			lock.unlock();
		}
	}

	public List<T> getUnwrappedItems()
	{
		lock.lock();
		try
		{
			List<T> unwrappedItems = new ArrayList<T>();
			for (SelectionWrapper<T> wrappedItem : items)
			{
				unwrappedItems.add(wrappedItem.getObject());
			}
			return unwrappedItems;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Uses the flag as it stands. After setAllItemsSelected(true) every item becomes selected, and
	 * after false every item is cleared.
	 */
	public void toggleAllItemsSelectedAjax(AjaxBehaviorEvent e)
	{
		
		lock.lock();
		try
		{
			for (SelectionWrapper<T> item : items)
			{
				item.setSelected(allItemsSelected);
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * For items selected as [true, false, true], the loop stops at index 1 with the flag false. An
	 * empty list leaves the flag unchanged.
	 */
	public void checkAllSelected(AjaxBehaviorEvent ae)
	{
		lock.lock();
		try
		{
			// getItems takes the lock again, which works because the lock is reentrant.
			for (int i = 0;i < getItems().size() ;i++)
			{
				if (getItems().get(i).isSelected()==false)
				{
					allItemsSelected = false;
					break;
				}
				else
				{
					allItemsSelected = true;
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	
	
	public void selectAllItems()
	{
		lock.lock();
		try
		{
			for (SelectionWrapper<T> item : items)
			{
					item.setSelected(true);
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	public void unselectAllItems()
	{
		lock.lock();
		try
		{
			for (SelectionWrapper<T> item : items)
			{
				item.setSelected(false);
			}
		}
		finally
		{
			// Placed in finally, so the flag is reset even if clearing an item throws.
			allItemsSelected = false;
			lock.unlock();
		}
	}

	public void updateAllItemsSelected(ValueChangeEvent e)
	{
		updateAllItemsSelected();
	}

	/**
	 * An empty list gives false. Any unselected item returns early with false. The flag becomes
	 * true only when every item is selected.
	 */
	public void updateAllItemsSelected()
	{
		lock.lock();
		try
		{
			allItemsSelected = false;
			if (items.isEmpty())
			{
				return;
			}
			for (SelectionWrapper<T> item : items)
			{
				if (!item.isSelected())
				{
					return;
				}
			}
			allItemsSelected = true;
		}
		finally
		{
			lock.unlock();
		}
	}

	public boolean isAllItemsSelected()
	{
		lock.lock();
		try
		{
			// Reading the flag also resets it to false when the list is empty.
			if (items.isEmpty())
			{
				allItemsSelected = false;
			}
			return allItemsSelected;
		}
		finally
		{
			lock.unlock();
		}
	}

	public void setAllItemsSelected(boolean allItemsSelected)
	{
		this.allItemsSelected = allItemsSelected;
	}

	
	public void addObject(T item)
	{
		lock.lock();
		try
		{
			SelectionWrapper<T> tmpItem = new SelectionWrapper<T>(item);
			// The all-selected flag is not updated here; call updateAllItemsSelected to bring it
			// back in step.
			tmpItem.setSelected(true);
			items.add(tmpItem);
		}
		finally
		{
			lock.unlock();
		}
	}
	
	public void addObjectNotSelect(T item)
	{
		lock.lock();
		try
		{
			SelectionWrapper<T> tmpItem = new SelectionWrapper<T>(item);
			tmpItem.setSelected(false);
			items.add(tmpItem);
		}
		finally
		{
			lock.unlock();
		}
	}
	
	public void removeObjectAtIndex(int index)
	{
		lock.lock();
		try
		{
			// An index outside the list throws IndexOutOfBoundsException, and finally still
			// releases the lock.
			items.remove(index);
		}
		finally
		{
			lock.unlock();
		}
	}
	
	public void clearItems(){
		lock.lock();
		try
		{
			if(items != null){
				items.clear();
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	
}
