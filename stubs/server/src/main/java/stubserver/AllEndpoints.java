// Part of the backend stand-in: the areas whose endpoints the server serves.
package stubserver;

import java.util.List;

final class AllEndpoints {
    private AllEndpoints() {}

    static List<Endpoints> list() {
        return List.of(
                new LoginEndpoints(),
                new PlaceOrderEndpoints(),
                new OrderEndpoints(),
                new AddressEndpoints(),
                new RecordEndpoints(),
                new MineEndpoints(),
                new HomeEndpoints(),
                new InvoiceEndpoints(),
                new EnterpriseEndpoints(),
                new CourierEndpoints()
        );
    }
}
