/*
 * Base for beans that join an ICEfaces push group. With push registration, the constructor gets a
 * group id from the superclass, adds the current view to that group and caches a PortableRenderer.
 * reRender then runs the subclass's doReRender hook and asks the renderer to render the group.
 * When the bean is destroyed, dispose runs the doDispose hook and then removes the current view
 * from the group. The no-argument constructor skips registration, so the group id stays null and
 * reRender only runs doReRender.
 */
package util;

import java.io.Serializable;
import java.util.UUID;

import javax.annotation.PreDestroy;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

import org.icefaces.application.PortableRenderer;
import org.icefaces.application.PushRenderer;

public abstract class RenderableController  extends AbstractPushGroupNameGenerator implements Serializable
{	
	protected static final long serialVersionUID = 1L;
	
	protected PortableRenderer renderer;
	protected String uuid;

	public RenderableController()
	{
		super(false);
		// This uuid is separate from the rendering group id and is set by both constructors.
		uuid = System.currentTimeMillis()	+ "_" + UUID.randomUUID().toString();
	}

	public RenderableController(boolean registerForPush)
	{
		super(registerForPush);
		uuid = System.currentTimeMillis()	+ "_" + UUID.randomUUID().toString();
		if (registerForPush)
			initRenderableController();
	}

	public void initRenderableController()
	{
		if (FacesContext.getCurrentInstance() == null)
			return;
		
		// Any failure is swallowed, leaving renderer null until getRenderer tries again.
		try	{	
			PushRenderer.addCurrentView(getRenderingGroupId());
			if (FacesContext.getCurrentInstance()!=null)
				renderer = PushRenderer.getPortableRenderer((ServletContext) FacesContext.getCurrentInstance().getExternalContext().getContext());
		}	
		catch (Exception e) 
		{}
	}

	@PreDestroy
	public void dispose()
	{
		doDispose();
		
		PushRenderer.removeCurrentView(getRenderingGroupId());
	}

	protected void registerAdditionalRenderer()
	{}
	
	protected void doCancelAdditionalObservers()
	{}
	
	protected void doDispose()
	{}
	
	protected String getEntityId()
	{
		return "";
	}
	
	
	public String getUuid()
	{
		return uuid;
	}	

	abstract protected void doReRender();
	public void reRender()
	{
		reRender(getRenderingGroupId());
	}

	public PortableRenderer getRenderer()
	{
		try { 
			if ((renderer==null)&&(FacesContext.getCurrentInstance()!=null))
			renderer = PushRenderer.getPortableRenderer((ServletContext) FacesContext.getCurrentInstance().getExternalContext().getContext());
		} catch (Exception e) { }
		return renderer;
	}


	public void setRenderer(PortableRenderer renderer)
	{
		this.renderer = renderer;
	}

	public void reRender(String groupId)
	{
		doReRender();
		if ((getRenderer()!=null)&&(groupId!=null)&&(!groupId.isEmpty()))
			getRenderer().render(groupId);
	}
	
}
