/*
 * Serializable holder for one uploaded attachment's metadata, filled through setters. The upload
 * listener sets content type, description, entity type and id, and file name, then hands it to the
 * upload handler. The constructor gives each instance a uuid of milliseconds, an underscore and a
 * random UUID. Preview and thumbnail availability come only from null checks on the viewer URL and
 * the thumbnail bytes.
 */
package util;

import java.io.Serializable;
import java.util.UUID;

public class AttachmentWrapper implements Serializable
{
	private String description;
	private Integer attachmentId;
	private Integer entityInstanceId;
	private String entityType;
	private String filename;
	/**
	 * Stored independently of entityType; nothing here copies one value to the other.
	 */
	private String tntityType;
	private byte[] thumbnail;
	private String viewerUrl;
	private String action;


	private String uuid;
	
	
	private String sessionInfoXml;

	private boolean clonedAttachment;
	private String contentType;

	public String getUuid()
	{
		return uuid;
	}

	public Integer getAttachmentId()
	{
		return this.attachmentId;
	}

	public String getContentType()
	{
		return contentType;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Integer getEntityInstanceId()
	{
		return this.entityInstanceId;
	}

	public String getEntityType()
	{
		return this.entityType;
	}

	public String getFilename()
	{
		return this.filename;
	}

	/**
	 * Returns the stored array reference itself, so changes made by the caller show up in this
	 * wrapper.
	 */
	public byte[] getThumbnail()
	{
		return this.thumbnail;
	}

	public String getViewerUrl()
	{
		return this.viewerUrl;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public void setAttachmentId(Integer attachmentId)
	{
		this.attachmentId = attachmentId;
	}


	public void setEntityInstanceId(Integer entityInstanceId)
	{
		this.entityInstanceId = entityInstanceId;
	}

	public void setEntityType(String entityType)
	{
		this.entityType = entityType;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public String getTntityType()
	{
		return tntityType;
	}

	public void setTntityType(String tntityType)
	{
		this.tntityType = tntityType;
	}

	public void setThumbnail(byte[] thumbnail)
	{
		this.thumbnail = thumbnail;
	}

	public void setViewerUrl(String viewerUrl)
	{
		this.viewerUrl = viewerUrl;
	}


	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public AttachmentWrapper()
	{
		uuid = System.currentTimeMillis()
				+ "_" + UUID.randomUUID().toString();
	}


	/**
	 * True for any non-null URL, including an empty string.
	 */
	public boolean isPreviewAvailable()
	{
		 if (getViewerUrl()!=null)
		 {
			 return true;
		 }
		 else 
		 {
			 return false;
		 }
	}
	
	/**
	 * True for any non-null array, even one of length zero.
	 */
	public boolean isThumbnailAvailable()
	{
		 if (getThumbnail()!=null)
		 {
			 return true;
		 }
		 else 
		 {
			 return false;
		 }
	}
	


	public String getSessionInfoXml()
	{
		return sessionInfoXml;
	}


	public void setSessionInfoXml(String sessionInfoXml)
	{
		this.sessionInfoXml = sessionInfoXml;
	}

	public boolean isClonedAttachment()
	{
		return clonedAttachment;
	}

	public void setClonedAttachment(boolean clonedAttachment)
	{
		this.clonedAttachment = clonedAttachment;
	}

}
