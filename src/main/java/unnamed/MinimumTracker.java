package unnamed;

public final class MinimumTracker {
    
	public Timestamp minimum;
    public RecordSink delegate;

    // Lowers the minimum to this record's timestamp while writing, then keeps that timestamp.
    public void trackMinimum(Visitor v, Record r) {
        
        Timestamp ts = r.getTimestamp();
        
        if (ts.compareTo(minimum) < 0) {
            minimum = ts;
        }
        
        // The write sees the lowered minimum. Afterwards minimum equals ts, even when ts is
        // higher.
        delegate.write(v, r);
        minimum = ts;
    }
}
