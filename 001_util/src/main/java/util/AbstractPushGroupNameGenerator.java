/*
 * Holds the push group id a bean registers under. Passing true builds it from the current
 * milliseconds, an underscore and a random UUID, as in "<millis>_<uuid>". Passing false leaves it
 * null until setRenderingGroupId is called.
 */
package util;

import java.io.Serializable;
import java.util.UUID;

public class AbstractPushGroupNameGenerator implements Serializable
{
	protected final static String globalRendererGroup = "GLOBAL_RENDERER_GROUP";
	protected final static String customRendererGroup = "CUSTOM_RENDERER_GROUP";

	protected String rendererGroupId;

	public AbstractPushGroupNameGenerator(boolean registerForIceFacesPush)
	{
		initAbstractPushGroupNameGenerator(registerForIceFacesPush);
	}

	public void initAbstractPushGroupNameGenerator(boolean registerForIceFacesPush)
	{
		if (registerForIceFacesPush)
		{
			try
			{
				this.rendererGroupId = System.currentTimeMillis()	+ "_" + UUID.randomUUID().toString();
			}
			catch (Exception e)
			{
				// Falls back to the UUID alone if building the timestamped form throws.
				this.rendererGroupId = UUID.randomUUID().toString();
			}
		}
	}
	
	public String getRenderingGroupId()
	{
		return rendererGroupId;
	}

	public void setRenderingGroupId(String rendererGroupId)
	{
		this.rendererGroupId = rendererGroupId;
	}
}
