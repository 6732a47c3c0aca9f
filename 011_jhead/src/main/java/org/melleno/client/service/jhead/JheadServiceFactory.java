/*
 * Gives callers a new, unstarted JheadService through the IJheadService interface.
 */
package org.melleno.client.service.jhead;

public class JheadServiceFactory {

   public IJheadService createJheadService() {
      return new JheadService();
   }
}
