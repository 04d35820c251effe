package unnamed;

public final class MinimumTracker {
    
	public Timestamp minimum;
    public RecordSink delegate;

    // Lowers the minimum to this record's timestamp when it is lower, before writing.
    public void trackMinimum(Visitor v, Record r) {
        
        Timestamp ts = r.getTimestamp();
        
        if (ts.compareTo(minimum) < 0) {
            minimum = ts;
        }
        
        // The write sees the lowered minimum, and a higher timestamp leaves it as it was.
        delegate.write(v, r);
    }
}
