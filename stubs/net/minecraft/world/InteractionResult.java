// Stand-in for Minecraft's InteractionResult: the outcome of a use/interaction. SUCCESS/CONSUME
// (a Success) consume the action; PASS lets the next handler or the default behaviour run; FAIL stops it.
package net.minecraft.world;

public sealed interface InteractionResult permits InteractionResult.Success, InteractionResult.Fail,
        InteractionResult.Pass, InteractionResult.TryEmptyHandInteraction {
    Success SUCCESS = new Success(true);
    /**
     * Swings just like SUCCESS here; in the game the server sends the swing, not the client.
     */
    Success SUCCESS_SERVER = new Success(true);
    Success CONSUME = new Success(false);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    final class Success implements InteractionResult {
        private final boolean swing;

        private Success(boolean swing) {
            this.swing = swing;
        }

        @Override
        public String toString() {
            return this == CONSUME ? "CONSUME" : this == SUCCESS_SERVER ? "SUCCESS_SERVER" : "SUCCESS";
        }
    }

    record Fail() implements InteractionResult {
        @Override
        public String toString() {
            return "FAIL";
        }
    }

    record Pass() implements InteractionResult {
        @Override
        public String toString() {
            return "PASS";
        }
    }

    record TryEmptyHandInteraction() implements InteractionResult {
        @Override
        public String toString() {
            return "TRY_WITH_EMPTY_HAND";
        }
    }
}
