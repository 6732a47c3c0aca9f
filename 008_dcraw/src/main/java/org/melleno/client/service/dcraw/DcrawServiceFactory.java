package org.melleno.client.service.dcraw;

/**
 * Almost like a real factory (factor) - churns out
 * IDcrawService instances.
 */
public class DcrawServiceFactory {
    
    public IDcrawService createDcrawService() {
        return new DcrawService();
    }
    
}
