/*
 * A view-scoped JSF bean on the upload base class, with fixed object type "Inquiry" and id "-1",
 * whose click label and formTwoRendered flag are changed by short-lived background threads. The
 * constructor's thread flips the flag and replaces the label after 300 ms. btnClick sets the
 * label, waits 200 ms, opens a popup by script, then starts a thread that changes both fields
 * after 1100 ms. Both fields are volatile, so request threads see values written by those threads.
 */
import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;

import org.icefaces.util.JavaScriptRunner;

import util.UploadController;

@ManagedBean(name = CountryBean.BEAN_NAME)
@ViewScoped
public class CountryBean extends UploadController implements  Serializable
{
	public static final String BEAN_NAME = "CountryBean";
	private volatile String click = "hello";
	private volatile boolean formTwoRendered  = true;

	public CountryBean()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(300);
					formTwoRendered = !formTwoRendered;
					click = "Constructor "   +Math.random();
				}
				catch(InterruptedException ie)
				{
					ie.printStackTrace();
				}
			}
		};
		t.start();
	}

	public boolean isFormTwoRendered()
	{
		return formTwoRendered;
	}

	public void setFormTwoRendered(boolean formTwoRendered)
	{
		this.formTwoRendered = formTwoRendered;
	}

	public void btnClick(AjaxBehaviorEvent ae)
	{
		click = "click "  + Math.random();

		try {Thread.sleep(200);} 	catch (InterruptedException e) { e.printStackTrace(); }


		// The popup's window name is the current click text, so each click targets a window named
		// after its random label.
		JavaScriptRunner.runScript(FacesContext.getCurrentInstance(), 
			      "window.open('index.xhtml','"+click+"','width=300, height=300')");
		
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(1100);
					formTwoRendered = !formTwoRendered;
					click = "click "   +Math.random();
				}
				catch(InterruptedException ie)
				{
					ie.printStackTrace();
				}
			}
		};
		t.start();
	}

	

	public String getClick()
	{
		return click;
	}

	public void setClick(String click)
	{
		this.click = click;
	}

	@Override
	public String getObjectType()
	{
		return "Inquiry";
	}

	@Override
	protected void doReRender()
	{
	}

	@Override
	public String getObjectId()
	{
		// Integer.parseInt in the upload listener accepts "-1", so attachments from this bean get
		// entity instance id -1.
		return "-1";
	}

}
