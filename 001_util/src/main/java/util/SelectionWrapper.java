package util;

/**
 * One item of a SelectionList together with its selected flag.
 */
public class SelectionWrapper<T>
{
	private T object;

	private boolean selected;

	public SelectionWrapper(T object)
	{
		this.object = object;
	}

	public T getObject()
	{
		return object;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
