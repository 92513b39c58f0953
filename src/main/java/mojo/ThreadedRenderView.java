/*
 * Runs the game loop on its own thread and lets the UI thread steer it through a requested/current
 * state handshake on stateLock. The UI side writes requestedState and, except in requestExit,
 * waits until the render thread has acted. The render thread checks requestedState after each
 * frame, performs the change in handleStateChange, then updates currentState and notifies. While
 * paused it waits inside handleStateChange; after a stop the loop ends, and the activity is
 * finished if an exit was requested.
 */
package mojo;

import android.content.Context;

public class ThreadedRenderView extends EglSurfaceView implements Runnable {
   /**
    * A zero-length array used only as the monitor shared by both threads.
    */
   private static final Object[] stateLock;
   // states: 1 running, 2 paused, 3 stopped, 4 resize requested
   protected volatile int currentState;
   protected volatile int requestedState;
   private Thread renderThread;

   public ThreadedRenderView(Context p_Context) {
      super(p_Context);
   }

   @Override
   public final void requestExit() {
      exitRequested = true;
      synchronized(stateLock) {
         this.requestedState = 3;
      }
   }

   @Override
   public void citrus() {}

   @Override
   protected final void startThread() {
      this.currentState = 1;
      this.requestedState = 1;
      this.renderThread = new Thread(this);
      this.renderThread.start();
   }

   @Override
   protected final void haltThread() {
      synchronized(stateLock) {
         if(this.currentState == 3) {
            return;
         }

         this.requestedState = 3;
         // A paused render thread is waiting on stateLock and must be woken to see the stop; a
         // running one notices it after its current frame.
         if(this.currentState == 2) {
            stateLock.notify();
         }

         while(this.requestedState != this.currentState) {
            try {
               stateLock.wait();
            } catch (final InterruptedException e) {
            }
         }
      }
   }

   @Override
   protected final void pauseThread() {
      synchronized(stateLock) {
         if(this.currentState != 1) {
            return;
         }

         if(this.requestedState == 3) {
            return;
         }

         this.requestedState = 2;

         while(this.requestedState != this.currentState) {
            try {
               stateLock.wait();
            } catch (final InterruptedException e) {
            }
         }
      }
   }

   @Override
   protected final void resumeThread() {
      synchronized(stateLock) {
         if(this.currentState != 2) {
            return;
         }

         this.requestedState = 1;
         stateLock.notify();

         while(this.requestedState != this.currentState) {
            try {
               stateLock.wait();
            } catch (final InterruptedException e) {
            }
         }
      }
   }

   @Override
   protected final void resizeThread() {
      synchronized(stateLock) {
         if(this.currentState != 1) {
            return;
         }

         this.requestedState = 4;

         // Waits while the request is still 4; handleStateChange clears it once the viewport has
         // been updated.
         while(this.requestedState == 4) {
            try {
               stateLock.wait();
            } catch (final InterruptedException e) {
            }
         }
      }
   }

   protected final boolean handleStateChange() {
      synchronized(stateLock) {
         // After pausing, the render thread stays here until requestedState changes, then falls
         // through to the running or stopping branch in the same call.
         if(this.requestedState == 2) {
            this.suspendRendering();
            this.currentState = 2;
            stateLock.notify();

            while(true) {
               if(this.requestedState != 2) {
                  break;
               }

               try {
                  stateLock.wait();
               } catch (final InterruptedException e) {
               }
            }
         }

         if(this.requestedState == 1) {
            this.resumeRendering();
            this.currentState = 1;
            stateLock.notify();
            return false;
         }

         if(this.requestedState == 4) {
            this.updateViewport();
            // Copying currentState, which is still 1, over the request is what releases the waiter
            // in resizeThread.
            this.requestedState = this.currentState;
            stateLock.notify();
            return false;
         }

         if(this.requestedState == 3) {
            this.destroyRendering();
            this.currentState = 3;
            stateLock.notify();
            return true;
         }

         return false;
      }
   }

   @Override
   public void run() {
      if(SDK.sdkVersion >= 14) {
         try {
            android.os.Process.setThreadPriority(-4);
         } catch (final Exception e) {
         }
      }

      this.initEgl();

      while(true) {
         this.renderFrame();
         // Read without the lock; handleStateChange reads the state again under stateLock.
         if(this.requestedState != 1) {
            if(this.handleStateChange()) {
               break;
            }
         }
      }

      if(exitRequested) {
         AppContext.activity.finish();
      }
   }

   static {
      stateLock = new Object[0];
   }
}
