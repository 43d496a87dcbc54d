/*
 * JAXB object factory whose method creates new Attachment instances for XML binding.
 */
package de.tortator.pinq.applet;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new Attachment
	 * 
	 */
	public Attachment createAttachment() {
		return new Attachment();
	}
}
