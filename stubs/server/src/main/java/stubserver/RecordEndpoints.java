// Part of the backend stand-in: the endpoints of issue 9: parcel records, problem parcels, complaints.
package stubserver;

final class RecordEndpoints implements Endpoints {
    @Override
    public void register(Router router, State state) {
    }
}
