/*
 * The kinds an Event can have; Event.type holds one of them.
 */
package co.garlador.garlador;

public enum EventType
{
	RECEIVED_SHARE_OPENED,
	SENT_SHARE_OPENED,
	LINK_CLICKED
}
