package de.allator.ticketreader.async;

import android.content.Context;

import de.allator.ticketreader.CrashReporter;
import de.allator.ticketreader.TariffRepository;

public class StartupTask implements Runnable {
  private final Context context;
  private final TariffRepository reader;
  private final Runnable next;
  
  public StartupTask(final Context context, final TariffRepository reader, final Runnable next) {
    this.context = context;
    this.reader = reader;
    this.next = next;
  }
  
  @Override // called from background thread
  public void run() {
    // load() must finish before loadCertificates(). next runs only if both succeed. Any exception skips
    // next and is only recorded.
    try {
      reader.load(context);
      reader.loadCertificates(context);
      next.run();
    } catch(final Exception t) {
      CrashReporter.recordCrash(t);
    }
  }
}
