package org.melleno.client.model.thumbnail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGThreadBase;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.imp0rt.MutatingFileSystemImageHandle;
import org.melleno.client.service.imaging.PGSize;

class ThumbnailProvider$ThumbnailRequestProcessorThread extends PGThreadBase {
  
  private ThumbnailProvider provider;

  private int failureCount = 0;
  
  ThumbnailProvider$ThumbnailRequestProcessorThread(ThumbnailProvider provider) {
    this.provider = provider;
  }

  @Override
  public void runImpl() {
    ThumbnailProvider$ThumbnailRequest currentRequest;

    while(!this.isStopRequested()) {
      try {
        if((currentRequest = nextRequest()) != null) {
          try {
            IImageHandle imageHandle = currentRequest.getImageHandle();
            ILoadThumbnailParameter loadParam = currentRequest.getLoadParam();
            PGSize requestedThumbnailSize = loadParam.getRequestedThumbnailSize();
            ThumbnailLoadScenarioType thumbnailLoadScenarioType = loadParam.getThumbnailLoadScenarioType();
            
            boolean doGenerate = true;
            
            // first check if we have a thumbnail at this size that can be used
            if(provider.hasDiskThumbnail(imageHandle, requestedThumbnailSize)) {
              doGenerate = false;
            } else {
              // If we're loading a gallery view and the image is NOT edited, try to reuse
              // the pregenerated thumbnail of the image file instead of generating one.
              if(thumbnailLoadScenarioType == ThumbnailLoadScenarioType.LibraryGallery) {
                if(imageHandle instanceof IDecoratedImageHandle) {
                  IDecoratedImageHandle realImageHandle = (IDecoratedImageHandle)imageHandle;
                  Boolean isEdited = (Boolean)realImageHandle.getProperty("edited");
                  boolean imageIsEdited = (isEdited != null && isEdited);
                  
                  if(!imageIsEdited) {
                    File imageFile = null;

                    try {
                      imageFile = PGCore.getInstance().getImageProviderRegistry().getImageFile(imageHandle);
                    } catch(Exception e) {
                      log.error("Exception while retrieving image file for handle {}. Cause: ", imageHandle, e);
                    }
                    if(imageFile != null) {
                      MutatingFileSystemImageHandle newImageHandle = new MutatingFileSystemImageHandle(imageFile);

                      if(provider.hasDiskThumbnail(newImageHandle, null)) {
                        doGenerate = !provider.reusePregeneratedThumbnail(newImageHandle, imageHandle);
                        if(!doGenerate) {
                          // we took the embedded thumbnail, skip the standard load
                          log.trace("Skipping thumbnail generation and reusing existing embedded thumbnail for {}", imageHandle);
                        }
                      }
                    }
                  }
                }
              }
            }
            
            if(doGenerate) {
              // Generate and cache the thumbnail.
              ThumbnailKey thumbnailKey = new ThumbnailKey(imageHandle, requestedThumbnailSize);
              provider.generateAndCacheThumbnail(thumbnailLoadScenarioType, thumbnailKey);
            } else {
              // Loads the thumbnail into the cache, doesn't matter what it returns.
              provider.getCachedThumbnail(imageHandle, requestedThumbnailSize, false);
            }
            provider.fireThumbnailAvailable(imageHandle, currentRequest.getLoadParam().getThumbnailConsumer());
            
          } catch(Exception e) {
            log.error("Failed to create thumbnail for: " + currentRequest.getImageHandle(), e);
          }
        } else {
          synchronized(provider.requestLock) {
            try {
              provider.requestLock.wait(333L);
            } catch(InterruptedException e) {
              // cannot do anything about this so we will just loop
            }
          }
        }
        // We got through the main part. Therefore reset the error counter if it's > 0
        failureCount = 0;
      } catch(Throwable tx) {
        // log any errors
        log.error("Thumbnail processing thread had an unhandled exception.", tx);
        // keep track of the number of failures so we can lock it up a bit if the errors are persisting
        ++failureCount;
        // If we've had more than 10 failures then introduce a 1-second thread sleep
        if(failureCount > 10) {
          synchronized(this) {
            try {
              Thread.sleep(1000L);
            } catch(InterruptedException ie) {
              // cannot do anything about this so we will just loop
            }
          }
        }
      }
    }
  }

  private ThumbnailProvider$ThumbnailRequest nextRequest() {
    boolean requestQueueIsEmpty;
    
    synchronized(provider.requestLock) {
      requestQueueIsEmpty = provider.requestQueue.isEmpty();
    }
    if(requestQueueIsEmpty) {
      return null;
    }
    
    ThumbnailProvider$ThumbnailRequest ret = null;
    // get a list of thumbnails for all the consumers that are on screen at the moment
    IImageHandle[] orderedVisibleThumbnails = collectVisibleHandles();

    // check that we have a visible thumbnail to process
    if(orderedVisibleThumbnails.length != 0) {
      synchronized(provider.requestLock) {
        for(int i = 0; i < orderedVisibleThumbnails.length; ++i) {
          // create a fake request object so we can check if the request queue contains
          // a request for this handle
          ThumbnailProvider$ThumbnailRequest testRequest = new ThumbnailProvider$ThumbnailRequest(
              orderedVisibleThumbnails[i], new LoadThumbnailParameter(ThumbnailLoadScenarioType.LibraryGallery, null));
          if(provider.requestSet.contains(testRequest)) {
            // the visible thumbnail is in the request queue. Remove from both
            // so we can process
            int index = provider.requestQueue.indexOf(testRequest);
            ret = provider.requestQueue.remove(index);
            provider.requestSet.remove(ret);
            break;
          }
        }
       
      }
    }
    if(ret == null) {
      synchronized(provider.requestLock) {
        if(!provider.requestQueue.isEmpty()) {
          ret = provider.requestQueue.remove(0);
          provider.requestSet.remove(ret);
        } else {
          return null;
        }
      }
    }
    return ret;
  }

  private IImageHandle[] collectVisibleHandles() {
    final IThumbnailConsumer[] consumers = provider.getConsumers();
    final int consumerCount = consumers.length;
    if(consumerCount == 0) {
      return new IImageHandle[0];
    }
    
    final ArrayList<List<IImageHandle>> visibleThumbnailLists = new ArrayList<List<IImageHandle>>(consumerCount);
    for(int i = 0; i < consumerCount; ++i) {
      IThumbnailConsumer consumer = consumers[i];
      visibleThumbnailLists.add(consumer.getVisibleThumbnails());
    }
    
    final List<IImageHandle> allVisibleHandles = new ArrayList<IImageHandle>();
    
    // take one handle from each consumer in turn
    int remainingConsumerCount = consumerCount;
    int index = 0;
    while(remainingConsumerCount > 0) {
      List<IImageHandle> handleList = visibleThumbnailLists.get(index);
      if(handleList.isEmpty()) {
        visibleThumbnailLists.remove(index);
        remainingConsumerCount--;
        if(remainingConsumerCount == 0) {
          break;
        }
      } else {
        IImageHandle handle = handleList.remove(0);
        allVisibleHandles.add(handle);
      }
      index = ((index + 1) % remainingConsumerCount);
    }
    return allVisibleHandles.toArray(new IImageHandle[allVisibleHandles.size()]);
  }

  private void processRequest(ThumbnailProvider$ThumbnailRequest thumbReq) {
    try {
      IImageHandle imageHandle = thumbReq.getImageHandle();
      ILoadThumbnailParameter loadParam = thumbReq.getLoadParam();
      PGSize requestedThumbnailSize = loadParam.getRequestedThumbnailSize();
      ThumbnailLoadScenarioType thumbnailLoadScenarioType = loadParam.getThumbnailLoadScenarioType();
      
      boolean doGenerate = true;
      
      // first check if we have a thumbnail at this size that can be used
      if(provider.hasDiskThumbnail(imageHandle, requestedThumbnailSize)) {
        doGenerate = false;
      } else {
        // If we're loading a gallery view and the image is NOT edited, try to reuse
        // the pregenerated thumbnail of the image file instead of generating one.
        if(thumbnailLoadScenarioType == ThumbnailLoadScenarioType.LibraryGallery) {
          if(imageHandle instanceof IDecoratedImageHandle) {
            IDecoratedImageHandle realImageHandle = (IDecoratedImageHandle)imageHandle;
            Boolean isEdited = (Boolean)realImageHandle.getProperty("edited");
            boolean imageIsEdited = (isEdited != null && isEdited);
            
            if(!imageIsEdited) {
              File imageFile = null;

              try {
                imageFile = PGCore.getInstance().getImageProviderRegistry().getImageFile(imageHandle);
              } catch(Exception e) {
                log.error("Exception while retrieving image file for handle {}. Cause: ", imageHandle, e);
              }
              if(imageFile != null) {
                MutatingFileSystemImageHandle newImageHandle = new MutatingFileSystemImageHandle(imageFile);

                if(provider.hasDiskThumbnail(newImageHandle, null)) {
                  doGenerate = !provider.reusePregeneratedThumbnail(newImageHandle, imageHandle);
                  if(!doGenerate) {
                    // we took the embedded thumbnail, skip the standard load
                    log.trace("Skipping thumbnail generation and reusing existing embedded thumbnail for {}", imageHandle);
                  }
                }
              }
            }
          }
        }
      }
      
      if(doGenerate) {
        // Generate and cache the thumbnail.
        ThumbnailKey thumbnailKey = new ThumbnailKey(imageHandle, requestedThumbnailSize);
        provider.generateAndCacheThumbnail(thumbnailLoadScenarioType, thumbnailKey);
      } else {
        // Loads the thumbnail into the cache, doesn't matter what it returns.
        provider.getCachedThumbnail(imageHandle, requestedThumbnailSize, false);
      }
      provider.fireThumbnailAvailable(imageHandle, thumbReq.getLoadParam().getThumbnailConsumer());
      
    } catch(Exception e) {
      log.error("Failed to create thumbnail for: " + thumbReq.getImageHandle(), e);
    }
  }
}
