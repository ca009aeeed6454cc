// Stand-in for the download library (not served by any registry): how often a failed attempt is tried again.
package lib.download.core;

public class BasicRetryPolicy {
   final int retries = 1;
}
