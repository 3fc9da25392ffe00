/*
 * Executor that queues each runnable wrapped in u. When no task is current in b, it polls the next
 * one into b and hands it to r.a.
 */
package com.tencent.open.d;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;

class t
  implements Executor
{
  final Queue a = new LinkedList();
  Runnable b;
  
  @Override
  public synchronized void execute(Runnable runnable)
  {
    this.a.offer(new u(this, runnable));
    if (this.b == null) {
      a();
    }
  }
  
  protected synchronized void a()
  {
    // When the queue is empty, b becomes null, so the next execute() starts work again.
    if ((this.b = (Runnable)this.a.poll()) != null) {
      r.a.execute(this.b);
    }
  }
}
