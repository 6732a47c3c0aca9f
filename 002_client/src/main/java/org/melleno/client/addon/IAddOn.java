package org.melleno.client.addon;

/** Defines a contract for all photo goodness add ons */
public interface IAddOn
{
    String ID_PREFIX = "org.melleno.addon.";
}
