/*
 * Supplies the type name and string id that uploaded attachments are linked to.
 */
package util;

public interface IUploadableObject
{
	public String getObjectType();
	public String getObjectId();
}
