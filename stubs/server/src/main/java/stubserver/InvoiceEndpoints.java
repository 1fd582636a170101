// Part of the backend stand-in: the endpoints of issue 12: invoices, receipts, compensation, evaluation.
package stubserver;

final class InvoiceEndpoints implements Endpoints {
    @Override
    public void register(Router router, State state) {
    }
}
