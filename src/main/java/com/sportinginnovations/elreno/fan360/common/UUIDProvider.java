package com.sportinginnovations.elreno.fan360.common;

/**
 * A model with a stable numeric id for list adapters.
 */
public interface UUIDProvider {
    long getUuid();
}
