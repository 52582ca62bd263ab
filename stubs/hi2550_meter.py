#!/usr/bin/env python3
# Stand-in for the HI2550 meter, which these machines lack: not the meter's firmware, only enough
# of it for the project's code to run. It plays the meter on a pseudo-terminal linked at a path
# under /dev, which jSerialComm lists as "PTY Device". It takes the controller's commands
# (channel char 0x10, the command, a line end): CHRnn selects range nn, RAS answers one frame
# with the pH, mV and temperature given on the command line; other commands are ignored.
import argparse
import os
import signal
import tty

STX, ETX, CHANNEL = b'\x02', b'\x03', b'\x10'
PH_DECIMALS = {0: 3, 1: 2, 2: 1}


def frame(range_code, ph, mv, temperature):
    """STX, the 28-char body, 2 chars the program does not read, ETX: 32 chars in all."""
    body = '%02d' % range_code + ' ' * 4
    body += '%7.*f' % (PH_DECIMALS.get(range_code, 2), ph) + '%7.1f' % mv + '%8.1f' % temperature
    return STX + body.encode('ascii') + b'00' + ETX


def main():
    parser = argparse.ArgumentParser(description='Stand-in for the HI2550 meter on a pseudo-terminal.')
    parser.add_argument('link', nargs='?', default='/dev/ttyHI2550', help='where to link the terminal')
    parser.add_argument('--ph', type=float, default=7.0)
    parser.add_argument('--mv', type=float, default=0.0)
    parser.add_argument('--temperature', type=float, default=25.0)
    parser.add_argument('--range', type=int, default=1, help='starting range code, 1 is pH 0.01')
    args = parser.parse_args()

    master, slave = os.openpty()
    tty.setraw(master)
    tty.setraw(slave)
    if os.path.lexists(args.link):
        os.remove(args.link)
    os.symlink(os.ttyname(slave), args.link)
    signal.signal(signal.SIGTERM, signal.default_int_handler)
    print('HI2550 stand-in on %s -> %s' % (args.link, os.ttyname(slave)), flush=True)
    range_code = args.range
    pending = b''
    try:
        while True:
            pending += os.read(master, 256)
            *lines, pending = pending.replace(b'\r', b'\n').split(b'\n')
            for line in lines:
                command = line.lstrip(CHANNEL).decode('ascii', 'replace')
                if command.startswith('CHR') and command[3:].isdigit():
                    range_code = int(command[3:])
                elif command == 'RAS':
                    os.write(master, frame(range_code, args.ph, args.mv, args.temperature))
    except KeyboardInterrupt:
        pass
    finally:
        os.remove(args.link)


if __name__ == '__main__':
    main()
