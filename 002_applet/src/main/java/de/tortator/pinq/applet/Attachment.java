/*
 * Carries one clipboard upload from the applet to the server as the JAXB root element attachment;
 * with field access each private field is marshalled as a child element named like the field. The
 * class has setters only, so from Java the object is filled and then marshalled, never read back.
 */
package de.tortator.pinq.applet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The attachment that the applet posts to the upload servlet, marshalled by JAXB as the XML body
 * of the request. Content and description are Base64 strings.
 */
@XmlRootElement(name = "attachment")
@XmlAccessorType(XmlAccessType.FIELD)
public class Attachment {

	private String description;
	private String uuid;
	/**
	 * The int fields are primitives, so one never set is marshalled as 0 rather than left out.
	 */
	private int objectId;
	private String objectType;
	private String sessionId;
	private int mandatorId;
	private int userId;
	private int teamId;
	private String content;
	private String contentType;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setMandatorId(int mandatorId) {
		this.mandatorId = mandatorId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
